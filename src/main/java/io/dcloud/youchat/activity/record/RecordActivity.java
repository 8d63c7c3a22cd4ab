/*
 * Hosts a FlowCameraView recorder and returns the recorded video's path to the caller. On Android
 * M and later it first checks the camera, storage-write and audio-record permissions and asks for
 * any that are missing. The camera is set up in init only once all three are granted; a refusal
 * shows a dialog that closes the activity. A finished recording is returned with result code 1111
 * and a path extra, the pair that PageModule.onActivityResult looks for.
 */
package io.dcloud.youchat.activity.record;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import io.dcloud.youchat.R;
import io.dcloud.youchat.activity.record.library.DialogFractory;
import io.dcloud.youchat.activity.record.sdk.FlowCameraView;
import io.dcloud.youchat.activity.record.sdk.listener.ClickListener;
import io.dcloud.youchat.activity.record.sdk.listener.FlowCameraListener;

import java.io.File;

public class RecordActivity extends AppCompatActivity {
    private FlowCameraView flowCamera;
    private final int REQUEST_PERMISSION_CODE = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_video2);
        // Below M these permissions are granted at install time, so init can run directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!checkPermission()) {
                requestPermissions();
            } else {
                init();
            }
        } else {
            init();
        }
    }

    public void init() {
        flowCamera = findViewById(R.id.flowCamera);
        flowCamera.setBindToLifecycle(this);
        flowCamera.setCaptureMode(258);
        flowCamera.setRecordVideoMaxTime(15);
        flowCamera.setFlowCameraListener(new FlowCameraListener() {
            @Override
            public void recordSuccess(File file) {
                Intent intent = new Intent();
                intent.putExtra("path", file.getAbsolutePath());
                // Result code 1111 with the file's absolute path under "path" is exactly what
                // PageModule.onActivityResult checks before relaying the path to JS.
                setResult(1111, intent);
                finish();
            }

            @Override
            public void captureSuccess(File file) {
                // A still capture finishes without setting a result, so the caller's path listener
                // is not called.
                finish();
            }

            @Override
            public void onError(int videoCaptureError, String message, Throwable cause) {

            }
        });
        flowCamera.setLeftClickListener(new ClickListener() {
            @Override
            public void onClick() {
                // Leaving through the left button also returns no result.
                RecordActivity.this.finish();
            }
        });
    }

    private boolean checkPermission() {
        boolean camera = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;
        boolean external = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
        boolean record = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED;
        // All three permissions must be granted; a single missing one is enough to request the
        // whole set again.
        return camera && external && record;
    }

    private void requestPermissions() {
        String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO};
        // This resolves to Activity.requestPermissions(String[], int), an API 23 method, which is
        // why it is only reached from the M branch of onCreate.
        requestPermissions(permissions, REQUEST_PERMISSION_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_PERMISSION_CODE: {
                // Starting false means an empty grantResults, as when the request is interrupted,
                // counts as a refusal. The loop sets the flag true only while each result is
                // granted and stops at the first denial.
                boolean isAllGrant = false;
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        isAllGrant = false;
                        break;
                    } else {
                        isAllGrant = true;
                    }
                }
                if (isAllGrant) {
                    init();
                } else {
                    // The dialog's single button closes the activity, so a refusal never reaches
                    // init.
                    DialogFractory.showSingleButtonDialog(this, "该功能需要授权方可使用", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            RecordActivity.this.finish();
                        }
                    });
                }
                break;
            }
        }
    }
}
