// Stand-in for the IM SDK, which can't be had here: who answers in a customer-service session.
package io.rong.imlib.model;

public enum CustomServiceMode {
    CUSTOM_SERVICE_MODE_ROBOT,
    CUSTOM_SERVICE_MODE_HUMAN
}
