/*
 * Wraps a bitmap as a drawable with a cached flag. The flag starts false and changes only through
 * setCached.
 */
package com.tencent.qpaint.common;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * A bitmap drawable that knows whether the memory cache holds it.
 */
public class CacheableBitmapDrawable extends BitmapDrawable {
    private boolean cached;

    public CacheableBitmapDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }

    public void setCached(boolean cached) {
        this.cached = cached;
    }
}
