/*
 * Holds one strip cell. imageView is filled in by GalleryAdapter.createItemHolder right after
 * construction, not by this constructor.
 */
package com.tencent.qpaint.gallery;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

public class GalleryViewHolder extends RecyclerView.ViewHolder {
    ImageView imageView;

    public GalleryViewHolder(View view) {
        super(view);
    }
}
