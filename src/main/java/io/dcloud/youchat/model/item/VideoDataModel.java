/*
 * Mutable bean for a video message: the stream url, a nested image payload for the thumbnail, the
 * pixel size, and the duration in seconds with its display form. Setters store values unchanged.
 */
package io.dcloud.youchat.model.item;

/**
 * Payload of a video message. durationStr is the duration in seconds as mm:ss.
 */
public class VideoDataModel {
    private String url;
    private ImageDataModel thumb;
    private Integer width;
    private Integer height;
    private Integer duration;
    /**
     * Set separately from duration, since nothing here derives one from the other; the component
     * shows 75 seconds as "01:15".
     */
    private String durationStr;

    public void setUrl(String url) {
        this.url = url;
    }

    public ImageDataModel getThumb() {
        return thumb;
    }

    public void setThumb(ImageDataModel thumb) {
        this.thumb = thumb;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public String getDurationStr() {
        return durationStr;
    }

    public void setDurationStr(String durationStr) {
        this.durationStr = durationStr;
    }
}
