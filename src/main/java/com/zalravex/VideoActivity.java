/*
 * Shows full-screen playback of one video through the JjVideoView SDK. The URL and title come from
 * Intent extras set by xVideo.playUrl. A loading layout stays visible until the SDK reports that
 * the video opened. The screen stops playback and finishes when playback completes or when the
 * device turns to portrait.
 */
package com.zalravex;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import cn.com.video.venvy.param.JjVideoRelativeLayout;
import cn.com.video.venvy.param.JjVideoView;
import cn.com.video.venvy.param.OnJjCompletionListener;
import cn.com.video.venvy.param.OnJjOpenSuccessListener;
import cn.com.video.venvy.param.VideoJjMediaContoller;

import com.btx365.zalravex.R;

public class VideoActivity extends Activity {

	private JjVideoView mVideoView; // 多功能视频播放view
	private View mLoadView;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Turning to portrait ends playback and closes the screen, just as completion does.
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			mVideoView.stopPlayback();
			finish();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		String url = intent.getStringExtra("url");
		String title = intent.getStringExtra("title");
		
		final VideoJjMediaContoller mediaController = new VideoJjMediaContoller(this,true);
		
		// The layout must be set before the findViewById calls below, or they find nothing.
		setContentView(R.layout.activity_videojj);
		
		mVideoView = findViewById(R.id.video);

        // load sdk的默认layout界面
        mLoadView = findViewById(R.id.sdk_ijk_progress_bar_layout);

        // 添加多功能视频播放view的默认控件
        mVideoView.setMediaController(mediaController);

        // 此处appkey为网络版多功能视频播放appkey
        mVideoView.setVideoJjAppKey("YOUR_VIDEOJJ_APP_KEY");

        // app的页面名
		mVideoView.setVideoJjPageName("com.btx365.zalravex");

        // 设置多功能type
        mVideoView.setVideoJjType(3);

        // 设置跳转成功listener
        mVideoView.setOnJjOpenSuccess(new OnJjOpenSuccessListener() {

			@Override
			public void onJjOpenSuccess() {
				// Hides the SDK's loading layout once opening succeeds.
				mLoadView.setVisibility(View.GONE);
			}
		});
        // 设置跳转体验后listener
		mVideoView.setOnJjCompletionListener(new OnJjCompletionListener() {
			@Override
			public void onJjCompletion() {
				// Stops playback before finishing so the player does not keep running after the
				// screen closes.
				mVideoView.stopPlayback();
				finish();
			}
		});

		// 输入视频url地址
        mVideoView.setResourceVideo(url);
        // 输入视频标题
        mVideoView.setVideoJjTitle(title);

        // 输入父容器
        RelativeLayout mLayout = findViewById(R.id.root);

        // 添加多功能sdk的默认上层view
        JjVideoRelativeLayout mJjVideoRelativeLayout = findViewById(R.id.jjlayout);

        // 必须输入父容器
        mJjVideoRelativeLayout.setJjToFront(mLayout);

    }
}
