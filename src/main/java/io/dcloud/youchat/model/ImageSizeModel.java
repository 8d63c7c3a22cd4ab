package io.dcloud.youchat.model;

/**
 * A width and height in pixels, as Common.scaleImageSize gives them.
 */
public class ImageSizeModel {
    private int width;
    private int height;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
