/*
 * Adds nothing to ImageView beyond the constructor that layout inflation calls with the XML
 * attributes.
 */
package com.tencent.qpaint.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The image view of the photo grid's cells, whose pictures come from the image caches.
 */
public class RecyclingImageView extends ImageView {
    public RecyclingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
