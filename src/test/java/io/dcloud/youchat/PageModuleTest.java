/*
 * Robolectric tests for PageModule and the recording screen it opens. They cover the value the
 * sync call returns and the cover-frame call, which writes a JPEG and calls back once per call,
 * even when it fails. They also follow a recording from the for-result launch through
 * RecordActivity's result to the callback, and check RecordActivity's 15-second stop, its
 * left-button cancel and its close after denied permissions. Permissions are granted on the
 * application shadow before an activity is built, so the activity has them from creation.
 */
package io.dcloud.youchat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.youchat.activity.record.RecordActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PageModuleTest {
    /**
     * The three permissions the recording tests grant together; deniedPermissionDialogCloses
     * passes them in this order with one denial for each.
     */
    private static final String[] PERMS = {Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};

    @Test
    public void testSyncFuncReturnsCode() {
        // Compared against the exact literal, so any change to the returned code value fails this
        // test.
        assertEquals("succ22331133ess", new PageModule().testSyncFunc().get("code"));
    }

    @Test
    public void videoCoverWritesJpegAndCallsBack() {
        // The cache dir is both the save path and the video's folder, so the test needs no
        // external storage.
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        // No file is written here; the shadow retriever serves the frame only for this exact
        // data-source path.
        String video = dir + "/v.mp4";
        // Robolectric's no-arg getFrameAtTime() looks up time 1.
        ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(video), 1,
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        // Collects callback payloads in call order: index 0 is the first call's answer and index 1
        // the second's.
        List<Object> got = new ArrayList<>();
        JSONObject opts = new JSONObject();
        opts.put("save_path", dir.getPath());
        opts.put("video_path", "file://" + video);
        new PageModule().getVideoPreViewImage(opts, got::add);

        String path = ((JSONObject) got.get(0)).getString("path");
        // The name must be 36 lowercase hex digits and hyphens, the length of a UUID string, plus
        // .jpg, written directly under the save path.
        assertTrue(path.matches(Pattern.quote(dir.getPath()) + "/[0-9a-f-]{36}\\.jpg"));
        // decodeFile returns null for data it cannot read, so a non-null bitmap shows real image
        // bytes were written.
        assertNotNull(BitmapFactory.decodeFile(path));

        // A video with no frame still answers, with an error and no path.
        opts.put("video_path", "file://" + dir + "/none.mp4");
        new PageModule().getVideoPreViewImage(opts, got::add);
        // Exactly two payloads show that the failed call answers once and does not skip the
        // callback.
        assertEquals(2, got.size());
        assertNull(((JSONObject) got.get(1)).getString("path"));
        assertNotNull(((JSONObject) got.get(1)).getString("error"));
    }

    /**
     * With grant false nothing is granted, so the activity starts without the permissions it asks
     * for.
     */
    private RecordActivity record(boolean grant) {
        if (grant) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMS);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecordActivity.class);
        return Robolectric.buildActivity(RecordActivity.class, intent).setup().get();
    }

    @Test
    public void recordedPathReachesCallback() {
        // A plain host Activity lets the launched intent and request code be read back from its
        // shadow.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PageModule module = new PageModule();
        module.mUniSDKInstance = new UniSDKInstance(host);
        List<Object> got = new ArrayList<>();
        module.callNativeRecodeVideo(new JSONObject(), got::add);
        // Returns the intent and request code the module passed to startActivityForResult.
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(RecordActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(PageModule.REQUEST_CODE, started.requestCode);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMS);
        // Builds the screen from the module's own intent so it sees the same extras.
        RecordActivity rec = Robolectric.buildActivity(RecordActivity.class, started.intent).setup().get();
        // The first click starts recording and the second stops it, which finishes the screen with
        // result code 1111.
        rec.findViewById(R.id.flow_camera_record).performClick();
        rec.findViewById(R.id.flow_camera_record).performClick();
        assertTrue(rec.isFinishing());
        assertEquals(1111, shadowOf(rec).getResultCode());
        Intent result = shadowOf(rec).getResultIntent();
        assertTrue(result.getStringExtra("path").endsWith(".mp4"));

        // Hands the result back as the host would, with the request code the module chose.
        module.onActivityResult(started.requestCode, 1111, result);
        assertEquals(result.getStringExtra("path"), got.get(0));

        // Started without a callback, the result is dropped.
        PageModule silent = new PageModule();
        silent.mUniSDKInstance = new UniSDKInstance(host);
        // No assertion follows; the test only requires that a null callback causes no exception
        // when the result arrives.
        silent.callNativeRecodeVideo(new JSONObject(), null);
        silent.onActivityResult(started.requestCode, 1111, result);
    }

    @Test
    public void recordingStopsItselfAfter15Seconds() {
        RecordActivity rec = record(true);
        rec.findViewById(R.id.flow_camera_record).performClick();
        // Advancing the main looper by 15 seconds runs the delayed stop without a second click.
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        assertTrue(rec.isFinishing());
        assertEquals(1111, shadowOf(rec).getResultCode());
    }

    @Test
    public void leftButtonClosesWithoutResult() {
        RecordActivity rec = record(true);
        rec.findViewById(R.id.flow_camera_left).performClick();
        assertTrue(rec.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(rec).getResultCode());
        assertNull(shadowOf(rec).getResultIntent());
    }

    @Test
    public void deniedPermissionDialogCloses() {
        RecordActivity rec = record(false);
        int d = PackageManager.PERMISSION_DENIED;
        rec.onRequestPermissionsResult(0, PERMS, new int[]{d, d, d});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.dialog_button).performClick();
        assertTrue(rec.isFinishing());
    }
}
