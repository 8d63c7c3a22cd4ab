package io.dcloud.youchat.activity.record.sdk.listener;

import java.io.File;

/**
 * Results of FlowCameraView: a finished video, a taken photo, or an error.
 */
public interface FlowCameraListener {
    /** A recording finished; file is the .mp4 it was written to. */
    void recordSuccess(File file);

    /** A photo was taken into file. */
    void captureSuccess(File file);

    /** Recording failed; cause may be null. */
    void onError(int videoCaptureError, String message, Throwable cause);
}
