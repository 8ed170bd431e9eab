// Stand-in for the HTML5+ runtime, which loads this plug-in and can't be had here: sends a
// callback to the page as JavaScript evaluated in the calling webview.
package io.dcloud.common.util;

import io.dcloud.common.DHInterface.IWebview;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSUtil {

    public static final int OK = 1;
    public static final int ERROR = 2;

    public static void execCallback(IWebview webview, String callbackId, String message, int status, boolean keepCallback) {
        send(webview, callbackId, JSONObject.quote(message), status, keepCallback);
    }

    public static void execCallback(IWebview webview, String callbackId, JSONArray message, int status, boolean keepCallback) {
        send(webview, callbackId, String.valueOf(message), status, keepCallback);
    }

    private static void send(IWebview webview, String callbackId, String message, int status, boolean keepCallback) {
        webview.evalJS(String.format("callback(%s,%d,%s,%b)", JSONObject.quote(callbackId), status, message, keepCallback));
    }

    /** The value as JavaScript source: a quoted string literal when isString, else as it is. */
    public static String wrapJsVar(String value, boolean isString) {
        return isString ? JSONObject.quote(value) : value;
    }
}
