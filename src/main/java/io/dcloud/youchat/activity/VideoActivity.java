/*
 * Plays one video full screen, driven entirely by Intent extras. It builds a
 * SurfaceVideoViewCreator inside the activity_video layout and answers the creator's callbacks
 * from the extras: url gives the source, thumb the preview image, the screen and video sizes the
 * surface size, and useCache the caching choice. The surface is as wide as the screen, its height
 * keeps the video's aspect ratio, and playback starts automatically.
 */
package io.dcloud.youchat.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import io.dcloud.youchat.R;
import io.dcloud.youchat.view.custom.video.SurfaceVideoViewCreator;

public class VideoActivity extends Activity{
    private SurfaceVideoViewCreator surfaceVideoViewCreator;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_video);
        surfaceVideoViewCreator = new SurfaceVideoViewCreator(this, (RelativeLayout) findViewById(R.id.activity_video)) {
            @Override
            protected Activity getActivity() {
                return VideoActivity.this;
            }

            @Override
            protected int getSurfaceWidth() {
                // A missing screenWidth extra gives 0.
                return getIntent().getIntExtra("screenWidth",0);
            }

            @Override
            protected int getSurfaceHeight() {
                int deviceWidth = getIntent().getIntExtra("screenWidth",0);
                int deviceHeight = getIntent().getIntExtra("screenHeight",0);
                int videoWidth = getIntent().getIntExtra("width",0);
                int videoHeight = getIntent().getIntExtra("height",0);
                String orientation = getIntent().getStringExtra("orientation");
                int newVideoHeight = 0;
                Log.e("deviceWidth", "deviceWidth = " + deviceWidth);
                Log.e("deviceHeight", "deviceHeight = " + deviceHeight);
                //videoWidth  宽度
                Log.e("videoWidth", "videoWidth = " + videoWidth);
                //videoHeight  高度
                Log.e("videoHeight", "videoHeight = " + videoHeight);
                Log.e("orientation", "orientation = " + orientation);


                //1. 视频向左或向右旋转：按设备高度缩放
                if (orientation != null && ("left".equals(orientation) || "right".equals(orientation))) {
                    // Here the height is scaled to fill the device height and the width follows
                    // it. With videoWidth 960, videoHeight 540 and deviceHeight 2160, the factor
                    // is 0.25 and the result is 3840.
                    newVideoHeight  =  (int) (videoWidth / ((float)videoHeight / deviceHeight));

                    //2. 正竖屏：按设备宽度缩放
                } else {
                    // With videoWidth 540 on a 1080-wide screen the factor is 0.5, so videoHeight
                    // 960 becomes 1920. A missing width extra makes the factor 0, and the float
                    // division gives Infinity, which the int cast clamps to Integer.MAX_VALUE;
                    // with both sizes 0 the result is 0.
                    newVideoHeight  =  (int) (videoHeight / ((float)videoWidth / deviceWidth));
                }
                Log.e("new videoHeight", "new videoHeight = " + newVideoHeight);
                return newVideoHeight;
            }

            @Override
            protected void setThumbImage(ImageView imageView) {
                Glide.with(VideoActivity.this)
                        .load(getIntent().getStringExtra("thumb"))
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .dontAnimate()
                        .into(imageView);
            }

            @Override
            protected String getVideoPath() {
                return getIntent().getStringExtra("url");
            }

            @Override
            protected String getSecondVideoCachePath() {
                return null;
            }

            @Override
            protected boolean setAutoPlay() {
                return true;
            }

        };
        surfaceVideoViewCreator.debugModel = true;
        // Caching stays off unless the caller passes useCache as true.
        surfaceVideoViewCreator.setUseCache(getIntent().getBooleanExtra("useCache",false));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Passing 0, 0 right after the back press drops the exit animation, so the player closes
        // without a transition.
        this.overridePendingTransition(0, 0);
    }
}
