/*
 * Robolectric tests for VideoActivity's layout and playback start. Each intent gives a 1280x720
 * video, a 1080x1920 screen and an orientation. The tests check the SurfaceView's computed size
 * and that the thumbnail hides once the player is prepared, for a local file and for a remote URL
 * that already has a cache file. They rely on the container holding the surface at index 0 and the
 * thumbnail at index 1.
 */
package io.dcloud.youchat.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import io.dcloud.youchat.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {

    private ViewGroup open(String url, String orientation) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class)
                .putExtra("url", url)
                .putExtra("orientation", orientation)
                .putExtra("width", 1280).putExtra("height", 720)
                .putExtra("screenWidth", 1080).putExtra("screenHeight", 1920)
                .putExtra("useCache", true);
        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        return activity.findViewById(R.id.activity_video);
    }

    /** Creates the surface, lets prepareAsync finish and returns the thumb's visibility. */
    private int playAndGetThumbVisibility(ViewGroup container) {
        SurfaceView surface = (SurfaceView) container.getChildAt(0);
        // The fake holder never fires surfaceCreated by itself, so each registered callback is
        // called by hand to start playback.
        for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(surface.getHolder());
        }
        // Running queued main-looper tasks lets the shadow player finish prepareAsync and deliver
        // onPrepared.
        ShadowLooper.idleMainLooper();
        return container.getChildAt(1).getVisibility();
    }

    /**
     * Writes one byte so the file exists on disk; its media details come from the info registered
     * on ShadowMediaPlayer.
     */
    private static String file(String name) throws IOException {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(1);
        }
        return f.getAbsolutePath();
    }

    @Test
    public void localVideoPlaysInComputedSurface() throws IOException {
        String path = file("local.mp4");
        // MediaInfo(5000, 0) gives a 5000 ms duration and no preparation delay, so one idle of the
        // looper is enough.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(5000, 0));
        ViewGroup container = open(path, "up");
        ViewGroup.LayoutParams lp = container.getChildAt(0).getLayoutParams();
        // Upright, the width fills the screen and the height keeps the video ratio: 1080 * 720 /
        // 1280 = 607.5, truncated to 607.
        assertEquals(1080, lp.width);
        assertEquals(607, lp.height);
        // The thumbnail stays visible until playback is prepared.
        assertEquals(View.VISIBLE, container.getChildAt(1).getVisibility());
        assertEquals(View.GONE, playAndGetThumbVisibility(container));

        // Turned left or right, the height scales by the device height: 1280 / (720 / 1920).
        assertEquals(3413, open(path, "left").getChildAt(0).getLayoutParams().height);
    }

    @Test
    public void cachedRemoteVideoPlaysFromCacheFile() throws IOException {
        String url = "https://example.invalid/v.mp4";
        // Media info is registered only for the file named by the URL's hashCode in hex plus .mp4,
        // so playback succeeds only if that cache file is read instead of the URL.
        String cached = file(Integer.toHexString(url.hashCode()) + ".mp4");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cached), new ShadowMediaPlayer.MediaInfo(5000, 0));
        assertEquals(View.GONE, playAndGetThumbVisibility(open(url, null)));
    }
}
