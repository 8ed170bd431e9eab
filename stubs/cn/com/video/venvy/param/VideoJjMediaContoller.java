// Stand-in for the video SDK, which can't be had here: Android's own playback controls.
package cn.com.video.venvy.param;

import android.content.Context;
import android.widget.MediaController;

public class VideoJjMediaContoller extends MediaController {

    public VideoJjMediaContoller(Context context, boolean useFastForward) {
        super(context, useFastForward);
    }
}
