/*
 * Decodes to 96 by 96 pixels unless setCapacity changes that. A change affects only later decodes,
 * because entries are keyed by path alone. Request loads go by path through BitmapMemoryCache.
 */
package com.tencent.qpaint.imagecache;

import android.content.Context;
import android.widget.ImageView;

/**
 * Loads the photos of the album browser as square thumbnails.
 */
public class PictureCache extends BitmapMemoryCache {
    public PictureCache(Context context) {
        super(context, 96);
    }

    /**
     * The edge, in pixels, that each photo is decoded to.
     */
    public void setCapacity(int size) {
        width = size;
        height = size;
    }

    public void loadImage(ImageLoadRequest request, ImageView view) {
        loadImage(request.path, view);
    }
}
