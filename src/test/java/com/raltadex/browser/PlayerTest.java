/*
 * One Robolectric test of the player screen, which starts with a url extra. It checks that the
 * window is untitled and full screen. It then reaches the platform VideoView that the ExoMedia
 * VideoView holds as child 0 and drives it through its shadow: a delayed start, a prepare callback
 * and an error.
 */
package com.raltadex.browser;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.VideoView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    @Test
    public void playsTheUrlFromItsStartFullScreenAfterTheAdFailsAndClosesOnError() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), player.class).putExtra("url", "https://v.example/live.m3u8");
        player activity = Robolectric.buildActivity(player.class, intent).setup().get();
        assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        VideoView platform = (VideoView) ((ViewGroup) activity.findViewById(R.id.video_view)).getChildAt(0);
        ShadowVideoView video = shadowOf(platform);
        assertEquals("https://v.example/live.m3u8", video.getVideoURIString());
        assertNotEquals(ShadowVideoView.START, video.getCurrentVideoState());
        // Playback starts only after one second of looper time has passed.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        video.setDuration(60000);
        // Suspending moves the shadow's state off START, so seeing START again at position 0
        // proves that onPrepared restarts playback.
        platform.suspend();
        video.getOnPreparedListener().onPrepared(null);
        assertEquals(0, platform.getCurrentPosition());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        // The handler reports the error as handled, shows a toast and finishes the screen.
        assertTrue(video.getOnErrorListener().onError(null, 1, 0));
        assertEquals("Video Error !", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
