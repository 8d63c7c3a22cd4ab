package io.dcloud.youchat.model.item;

/**
 * Payload of an image message, or a video's thumb: the original size and the size scaled for
 * the bubble, in pixels.
 */
public class ImageDataModel {
    private String url;
    private Integer width;
    private Integer height;
    private Integer scaleWidth;
    private Integer scaleHeight;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Integer getWidth() {
        return width;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public Integer getScaleWidth() {
        return scaleWidth;
    }

    public void setScaleWidth(Integer scaleWidth) {
        this.scaleWidth = scaleWidth;
    }

    public Integer getScaleHeight() {
        return scaleHeight;
    }

    public void setScaleHeight(Integer scaleHeight) {
        this.scaleHeight = scaleHeight;
    }
}
