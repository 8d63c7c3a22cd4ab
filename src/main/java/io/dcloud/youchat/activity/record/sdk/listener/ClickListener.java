package io.dcloud.youchat.activity.record.sdk.listener;

/**
 * Click on a FlowCameraView button that carries no view.
 */
public interface ClickListener {
    void onClick();
}
