// Stand-in for the IM SDK, which can't be had here: what a customer-service session reports.
package io.rong.imlib;

import io.rong.imlib.model.CustomServiceMode;

public interface ICustomServiceListener {

    void onSuccess(CustomServiceConfig customServiceConfig);

    void onError(int code, String message);

    void onModeChanged(CustomServiceMode mode);

    void onQuit(String message);

    void onPullEvaluation(String dialogId);
}
