/*
 * Mutable state for one audio message: its url, duration, read and playing flags, and the bubble
 * width. Common.parseObject2Model fills every field. It starts playing as false and works out the
 * width in pixels from the duration through calcAudioViewWidth.
 */
package io.dcloud.youchat.model.item;

public class AudioDataModel {
    private String url;
    private Integer duration;
    private boolean read;
    private boolean playing;
    private Integer viewWidth;

    public Integer getViewWidth() {
        return this.viewWidth;
    }

    public void setViewWidth(Integer viewWidth) {
        this.viewWidth = viewWidth;
    }

    public boolean isPlaying() {
        return this.playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public boolean isRead() {
        return this.read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
