/*
 * Builds a video player inside a RelativeLayout. The constructor centres a SurfaceView of the
 * subclass's size with a thumbnail over it, and wires the surface lifecycle and container taps.
 * Creating the surface starts a MediaPlayer that prepares asynchronously and starts itself if
 * setAutoPlay() says so; destroying the surface releases it. Taps pause or resume only once the
 * player is prepared. With the cache on and a remote path, playback streams the url while a
 * background thread copies it into the cache for later plays. The size and thumbnail hooks run
 * inside this constructor, before a subclass's own constructor body.
 */
package io.dcloud.youchat.view.custom.video;

import android.app.Activity;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Puts a centred SurfaceView with a thumb image over it into a container and plays
 * getVideoPath() on it, optionally from (and into) a local cache file.
 */
public abstract class SurfaceVideoViewCreator {
    private static final String TAG = "SurfaceVideoView";

    /** When true, what the player does is logged with Log.d. */
    public boolean debugModel = false;

    private final ImageView thumbView;
    private MediaPlayer mediaPlayer;
    /**
     * Set when MediaPlayer reports prepared and cleared on release; stop(), start() and pause()
     * are only called while it is true.
     */
    private boolean prepared = false;
    private boolean useCache = false;
    /**
     * Volatile because the download thread clears it while the main thread reads it; while it is
     * true, another play starts no second download.
     */
    private volatile boolean downloading = false;

    public SurfaceVideoViewCreator(Activity activity, RelativeLayout container) {
        int width = getSurfaceWidth();
        int height = getSurfaceHeight();
        SurfaceView surfaceView = new SurfaceView(activity);
        RelativeLayout.LayoutParams surfaceParams = new RelativeLayout.LayoutParams(width, height);
        surfaceParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        container.addView(surfaceView, surfaceParams);
        // 缩略图盖在视频上面，开始播放后隐藏
        thumbView = new ImageView(activity);
        thumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        RelativeLayout.LayoutParams thumbParams = new RelativeLayout.LayoutParams(width, height);
        thumbParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        container.addView(thumbView, thumbParams);
        setThumbImage(thumbView);

        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // Each new surface, for example after the view comes back on screen, gets a new
                // player prepared from getPlayPath().
                startPlayer(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) { }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // The player draws into this holder, so it is released before the surface goes; a
                // later surfaceCreated builds another.
                releasePlayer();
            }
        });
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlay();
            }
        });
    }

    protected abstract Activity getActivity();
    protected abstract int getSurfaceWidth();
    protected abstract int getSurfaceHeight();
    protected abstract void setThumbImage(ImageView imageView);
    protected abstract String getVideoPath();
    /** Cache folder for remote videos; null or empty means the activity's cache dir. */
    protected abstract String getSecondVideoCachePath();
    protected abstract boolean setAutoPlay();

    /** Read when playback begins, so it may be set after construction. */
    public void setUseCache(boolean useCache) {
        this.useCache = useCache;
    }

    /** The cache file when the cache is on, the path remote and the file non-empty; else the path. */
    String getPlayPath() {
        String path = getVideoPath();
        // With the cache on and a remote path, a cache file that exists with some bytes gives that
        // file's absolute path; a missing or zero-length file gives the remote path back.
        if (useCache && isRemote(path)) {
            File cacheFile = getCacheFile(path);
            if (cacheFile.exists() && cacheFile.length() > 0) {
                return cacheFile.getAbsolutePath();
            }
        }
        return path;
    }

    /** Cache file of a url: hex of url.hashCode() + ".mp4" in the cache folder. */
    File getCacheFile(String url) {
        String folder = getSecondVideoCachePath();
        File dir = (folder == null || folder.isEmpty()) ? getActivity().getCacheDir() : new File(folder);
        // toHexString reads the hash as unsigned, so a hash of -1 names the file ffffffff.mp4.
        return new File(dir, Integer.toHexString(url.hashCode()) + ".mp4");
    }

    private static boolean isRemote(String path) {
        return path != null && (path.startsWith("http://") || path.startsWith("https://"));
    }

    private void startPlayer(SurfaceHolder holder) {
        String path = getPlayPath();
        log("play " + path);
        // 缓存未命中：先在线播放，同时在后台下载到缓存
        if (useCache && isRemote(path)) {
            download(path, getCacheFile(path));
        }
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDisplay(holder);
            mediaPlayer.setDataSource(path);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    prepared = true;
                    log("prepared, autoPlay = " + setAutoPlay());
                    if (setAutoPlay()) {
                        mp.start();
                        thumbView.setVisibility(View.GONE);
                    }
                }
            });
            // Prepares off the calling thread; onPrepared runs later, and taps before then are
            // ignored.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // On failure an unprepared player may be kept: taps ignore it, and releasePlayer still
            // releases it.
            Log.e(TAG, "cannot play " + path, e);
        }
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            if (prepared) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
        log("released");
    }

    private void togglePlay() {
        if (mediaPlayer == null || !prepared) {
            return;
        }
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            log("pause");
        } else {
            mediaPlayer.start();
            thumbView.setVisibility(View.GONE);
            log("resume");
        }
    }

    /** Downloads url into a temp file in a plain thread, then renames it to cacheFile. */
    private void download(final String url, final File cacheFile) {
        // Checked and set on the main thread, where surface callbacks run, so one instance runs at
        // most one download at a time.
        if (downloading) {
            return;
        }
        downloading = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The temp name adds nanoTime so partial data never sits at the cache path that
                // getPlayPath() checks; the cache file appears only by the rename below.
                File tmp = new File(cacheFile.getPath() + "." + System.nanoTime() + ".tmp");
                try {
                    cacheFile.getParentFile().mkdirs();
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(tmp);
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                    }
                    out.close();
                    in.close();
                    conn.disconnect();
                    log(tmp.renameTo(cacheFile) ? "cached " + cacheFile : "rename failed " + tmp);
                } catch (Exception e) {
                    Log.e(TAG, "download failed " + url, e);
                } finally {
                    // After a failed download or rename this removes the partial file.
                    tmp.delete(); // 重命名成功后临时文件已不存在
                    // Cleared in finally so a failed download does not block later ones.
                    downloading = false;
                }
            }
        }).start();
    }

    private void log(String msg) {
        if (debugModel) {
            Log.d(TAG, msg);
        }
    }
}
