/*
 * A mutable holder whose constructor stores both values as given, without checks.
 */
package com.tencent.qpaint.util;

/**
 * A width and height in pixels.
 */
public class ImageSize {
    public int width;
    public int height;

    public ImageSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
