// Stand-in for the video SDK, which can't be had here: hands playback on to Android's VideoView.
// The SDK's own service settings are taken and need nothing more.
package cn.com.video.venvy.param;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.VideoView;

public class JjVideoView extends VideoView {

    public JjVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoJjAppKey(String appKey) {
    }

    public void setVideoJjPageName(String pageName) {
    }

    public void setVideoJjType(int type) {
    }

    /** The listener is told when the video is prepared. */
    public void setOnJjOpenSuccess(final OnJjOpenSuccessListener listener) {
        setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                listener.onJjOpenSuccess();
            }
        });
    }

    public void setOnJjCompletionListener(final OnJjCompletionListener listener) {
        setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                listener.onJjCompletion();
            }
        });
    }

    /** Plays the url. */
    public void setResourceVideo(String url) {
        setVideoURI(Uri.parse(url));
        start();
    }

    /** The title is kept as the view's content description. */
    public void setVideoJjTitle(String title) {
        setContentDescription(title);
    }
}
