/*
 * Callbacks a camera screen's view implements: confirming or resetting state after capture,
 * showing a captured picture, playing or stopping video, focusing at a touched point, and setting
 * tip text.
 */
package io.dcloud.youchat.activity.record.sdk.view;

import android.graphics.Bitmap;

public interface CameraView {
    public void confirmState(int type);//视频录制后的状态
    public void showPicture(Bitmap bitmap, boolean isVertical);//显示获取到文的图片
    public void playVideo(Bitmap firstFrame,String url);//开始播放视频
    public void stopVideo();//停止播放视频
    public void resetState(int type);//重置状态
    public void startPreviewCallback();//预览帧数据获取回调
    public boolean handlerFoucs(float x, float y);//处理对焦
    public void setTip(String tip);//设置提示内容
}
