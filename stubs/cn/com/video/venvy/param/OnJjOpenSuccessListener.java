// Stand-in for the video SDK, which can't be had here.
package cn.com.video.venvy.param;

public interface OnJjOpenSuccessListener {

    void onJjOpenSuccess();
}
