package com.zalravex;

import android.app.Activity;
import android.content.Context;

import io.dcloud.common.DHInterface.IWebview;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/** A webview over an activity of its own that keeps what is evaluated in it. */
class Page implements IWebview {

    final List<String> evaluated = new ArrayList<String>();
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    public void evalJS(String js) {
        evaluated.add(js);
    }

    public Context getContext() {
        return activity;
    }

    public Activity getActivity() {
        return activity;
    }

    String last() {
        return evaluated.get(evaluated.size() - 1);
    }
}
