/*
 * Pairs a photo path with its media id; PictureCache loads by the path alone.
 */
package com.tencent.qpaint.imagecache;

/**
 * A photo to load: its file and its media store id.
 */
public class ImageLoadRequest {
    final String path;
    final long mediaId;

    public ImageLoadRequest(String path, long mediaId) {
        this.path = path;
        this.mediaId = mediaId;
    }
}
