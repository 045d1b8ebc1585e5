/*
 * Adds an image's width and height in pixels to the path and url of a file attachment; both stay 0
 * until set.
 */
package com.chat.kit.msg.attachment;

/**
 * An image file with its size in pixels.
 */
public class ImageAttachment extends FileAttachment {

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
