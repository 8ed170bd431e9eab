// Stand-in for the HTML5+ runtime, which loads this plug-in and can't be had here: a webview
// that a feature is called from, with only the members that the features use.
package io.dcloud.common.DHInterface;

import android.app.Activity;
import android.content.Context;

public interface IWebview {

    /** Evaluates JavaScript in the page. */
    void evalJS(String js);

    Context getContext();

    Activity getActivity();
}
