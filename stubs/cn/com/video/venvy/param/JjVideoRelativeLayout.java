// Stand-in for the video SDK, which can't be had here: the SDK's top layer over the video.
package cn.com.video.venvy.param;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class JjVideoRelativeLayout extends RelativeLayout {

    public JjVideoRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Puts this layer in front within its parent. */
    public void setJjToFront(RelativeLayout parent) {
        parent.bringChildToFront(this);
    }
}
