/*
 * Lets JavaScript start full-screen playback: playUrl passes the URL at index 1 and the title at
 * index 2 to VideoActivity as Intent extras.
 */
package com.zalravex;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import cn.com.video.venvy.param.JjVideoView;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;
import io.dcloud.common.util.JSUtil;

import org.json.JSONArray;

public class xVideo extends StandardFeature {

    private JjVideoView mVideoView; // 多功能视频播放view
    private View mLoadView;

    public void playUrl(IWebview pWebView, JSONArray array)
    {
        final String CallBackID = array.optString(0);
        Intent intent = new Intent();
        intent.putExtra("url",array.optString(1));
        intent.putExtra("title",array.optString(2));
        intent.setClass(pWebView.getActivity(), VideoActivity.class);

        // The activity is started from the calling webview's own activity.
        pWebView.getActivity().startActivity(intent);
        Log.d("xVideo", "playUrl enter"+array.optString(1)+" "+array.optString(2));
        // "true" is sent right after the launch is requested, so it does not mean that playback
        // started or succeeded.
        JSUtil.execCallback(pWebView, CallBackID, "true" , JSUtil.OK, false);
    }

    /**
     * Returns false unconditionally.
     */
    public Boolean isDebug(IWebview pWebView, JSONArray array)
    {
        return false;
    }
}
