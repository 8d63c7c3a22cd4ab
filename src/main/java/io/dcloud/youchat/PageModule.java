/*
 * Exposes native helpers to the uni-app JS side. getVideoPreViewImage grabs a frame from a local
 * video, writes it as a JPEG under a caller-given folder and answers with its path or an error.
 * callNativeRecodeVideo opens RecordActivity and later relays the recorded file path. That
 * recording result arrives asynchronously in onActivityResult, which hands it to the
 * RecordPathListener saved by the most recent callNativeRecodeVideo call that supplied a callback;
 * this field is the only state shared between calls.
 */
package io.dcloud.youchat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;
import io.dcloud.youchat.activity.record.RecordActivity;
import io.dcloud.youchat.listener.RecordPathListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public class PageModule extends UniModule {
    String TAG = "PageModule";

    private RecordPathListener recordPathListener;

    private void setRecordPathListener(RecordPathListener recordPathListener) {
        this.recordPathListener = recordPathListener;
    }

    @UniJSMethod(uiThread = true)
    public void getVideoPreViewImage(JSONObject options, UniJSCallback callback) {
        Log.e(TAG, "PageModule--" + options);

        // Without a callback nothing is read or written, since there would be no way to return the
        // path.
        if (callback != null) {
            try {
                //封面图片存储目录
                String videoPreviewImagePath = options.getString("save_path");
                //视频本地路径
                String mediaPath = options.getString("video_path").replace("file://", "");
                // A random UUID name gives each call its own file, so earlier thumbnails in the
                // same folder are not overwritten.
                String videoPreViewImageName = UUID.randomUUID().toString() + ".jpg";
                String videoPreViewImageFile = videoPreviewImagePath + "/" + videoPreViewImageName;
                //获取视频缩略图，视频必须为本地视频
                Bitmap videoThumb = getVideoThumb(mediaPath);
                //将缩略图保存到存储目录; a failed write is reported as an error below
                if (bitmap2File(videoThumb, videoPreviewImagePath, videoPreViewImageName) == null) {
                    throw new IOException("cannot write " + videoPreViewImageFile);
                }

                JSONObject result = new JSONObject();
                // The reported path is built from save_path as given, not from the absolute path
                // that bitmap2File returns.
                result.put("path", videoPreViewImageFile);

                // JS回调方法，主要用在提供给js端需要异步获取一些结果数据的时候。比如拍照摄像等需要异步执行
                callback.invoke(result);
                if (new File(videoPreViewImageFile).exists()) {
                    Log.e("ss", "文件有了哈!!!");
                } else {
                    Log.e("ss", "奇怪,没有文件!!!");
                }
            } catch (Exception ee) {
                // A missing or unreadable video, or no frame, still answers the caller.
                JSONObject result = new JSONObject();
                // A null frame reaches bitmap.compress and throws there, so it also ends up here;
                // in every such case the caller gets {error: ...} instead of a path.
                result.put("error", String.valueOf(ee));
                callback.invoke(result);
            }
        }

    }

    /**
     * 调用原生视频录制
     */
    public static int REQUEST_CODE = 1000;

    @UniJSMethod(uiThread = true)
    public void callNativeRecodeVideo(JSONObject options, UniJSCallback callback) {

        // Without an Activity context the recorder can't be started for a result, so the call does
        // nothing and the callback is never invoked.
        if (mUniSDKInstance != null && mUniSDKInstance.getContext() instanceof Activity) {
            Intent intent = new Intent(mUniSDKInstance.getContext(), RecordActivity.class);
            ((Activity) mUniSDKInstance.getContext()).startActivityForResult(intent, REQUEST_CODE);
            if (callback != null) {
                // Registering the listener after the activity starts is still in time, because the
                // recorded path only comes back later through onActivityResult.
                setRecordPathListener(new RecordPathListener() {
                    @Override
                    public void event(String path) {
                        Log.e("ss", "这里是发给js的call");
                        callback.invoke(path);
                    }
                });
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1111 is the result code RecordActivity sets, along with a path extra, after a successful
        // recording. requestCode is not checked, and any other result goes to the default
        // handling.
        if (resultCode == 1111) {
            if (data.hasExtra("path")) {
                Log.e("callNativeRecodeVideo", "原生页面返回----" + data.getStringExtra("path"));
                // Only a callNativeRecodeVideo call made with a callback sets a listener.
                if (recordPathListener != null) {
                    recordPathListener.event(data.getStringExtra("path"));
                }
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    @UniJSMethod(uiThread = false)
    public JSONObject testSyncFunc() {
        JSONObject data = new JSONObject();
        data.put("code", "succ22331133ess");
        return data;
    }


    /**
     * 获取本地视频的一帧作为缩略图
     * @param videoPath 视频文件本地路径
     * @return 视频缩略图图片
     */
    public static Bitmap getVideoThumb(String videoPath) throws IOException {
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        try {
            // The finally block frees the retriever even when setDataSource rejects the path.
            // getFrameAtTime with no time argument lets the retriever choose the frame and can
            // return null.
            media.setDataSource(videoPath);
            return media.getFrameAtTime();
        } finally {
            media.release();
        }
    }

    public static String bitmap2File(Bitmap bitmap, String folderString, String fileName) {
        //判断文件是否已经存在
        File file = new File(folderString + "/" + fileName);
        if (file.exists()) {
            // An existing file with the same name is deleted first so the new JPEG is written from
            // scratch.
            file.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            // Quality 100 is the highest JPEG setting.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            // Null on an IOException is how getVideoPreViewImage learns that the write failed.
            return null;
        }
        return file.getAbsolutePath();
    }
}
