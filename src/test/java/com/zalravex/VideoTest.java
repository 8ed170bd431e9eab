/*
 * Checks that xVideo.playUrl answers the callback and starts VideoActivity with the url and title,
 * then how VideoActivity plays, hides its loading view, closes and turns. JjVideoView here extends
 * Android's VideoView, so Robolectric's ShadowVideoView records the url, the listeners and the
 * playback state that the tests read and fire.
 */
package com.zalravex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;

import cn.com.video.venvy.param.JjVideoView;

import com.btx365.zalravex.R;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    private ActivityController<VideoActivity> controller;

    /**
     * Builds the activity with the same url and title extras that playUrl's intent carries, taking
     * it through create, start and resume. The controller is kept so that turn() can change its
     * configuration.
     */
    private VideoActivity play() {
        Intent intent = new Intent().putExtra("url", "file:///clip.mp4").putExtra("title", "A title");
        controller = Robolectric.buildActivity(VideoActivity.class, intent).setup();
        return controller.get();
    }

    private static ShadowVideoView player(Activity activity) {
        return shadowOf((JjVideoView) activity.findViewById(R.id.video));
    }

    /**
     * Copies the current configuration so that only the orientation changes. Robolectric recreates
     * an activity on a configuration change unless the manifest lets the activity handle that
     * change itself, so the assertSame checks show that VideoActivity is kept.
     */
    private VideoActivity turn(int orientation) {
        Configuration config = new Configuration(controller.get().getResources().getConfiguration());
        config.orientation = orientation;
        return controller.configurationChange(config).get();
    }

    @Test
    public void playUrlStartsVideoActivityWithUrlAndTitle() throws Exception {
        Page page = new Page();
        xVideo feature = new xVideo();
        // The arguments are the callback id, the url and the title.
        feature.playUrl(page, new JSONArray("['cb','file:///clip.mp4','A title']"));

        assertEquals("[callback(\"cb\",1,\"true\",false)]", page.evaluated.toString());
        // The activity is started from the page's own activity, whose shadow records the intent.
        Intent started = shadowOf(page.activity).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("file:///clip.mp4", started.getStringExtra("url"));
        assertEquals("A title", started.getStringExtra("title"));
        assertFalse(feature.isDebug(page, new JSONArray()));
    }

    @Test
    public void playsTheUrlAndHidesTheLoadingViewWhenTheVideoOpens() {
        VideoActivity activity = play();
        JjVideoView video = activity.findViewById(R.id.video);
        View loading = activity.findViewById(R.id.sdk_ijk_progress_bar_layout);
        assertEquals("file:///clip.mp4", player(activity).getVideoURIString());
        assertEquals("A title", video.getContentDescription());
        assertEquals(View.VISIBLE, loading.getVisibility());

        // setOnJjOpenSuccess installs a prepared listener, so firing it with no MediaPlayer makes
        // the video count as opened.
        player(activity).getOnPreparedListener().onPrepared(null);
        assertEquals(View.GONE, loading.getVisibility());
    }

    @Test
    public void closesWhenPlaybackCompletes() {
        VideoActivity activity = play();
        player(activity).getOnCompletionListener().onCompletion(null);
        // STOP is the state ShadowVideoView records when stopPlayback is called.
        assertEquals(ShadowVideoView.STOP, player(activity).getCurrentVideoState());
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(qualifiers = "land")
    public void closesWhenTurnedToPortrait() {
        VideoActivity activity = play();
        assertSame(activity, turn(Configuration.ORIENTATION_PORTRAIT));
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(qualifiers = "port")
    public void staysWhenTurnedToLandscape() {
        VideoActivity activity = play();
        assertSame(activity, turn(Configuration.ORIENTATION_LANDSCAPE));
        assertFalse(activity.isFinishing());
    }
}
