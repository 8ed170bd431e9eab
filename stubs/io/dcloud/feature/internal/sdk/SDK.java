// Stand-in for the HTML5+ runtime, which loads this plug-in and can't be had here: the runtime's
// list of open webviews, to which the host adds each webview that it opens.
package io.dcloud.feature.internal.sdk;

import io.dcloud.common.DHInterface.IWebview;

import java.util.ArrayList;

public class SDK {

    private static final ArrayList<IWebview> webviews = new ArrayList<IWebview>();

    public static ArrayList<IWebview> obtainAllIWebview() {
        return webviews;
    }
}
