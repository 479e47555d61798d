/*
 * Click handler for one cell. It passes the holder's layout position and the path captured at bind
 * time to the adapter's itemListener.
 */
package com.tencent.qpaint.gallery;

import android.view.View;

class ItemClickListener implements View.OnClickListener {
    final GalleryAdapter adapter;
    final GalleryViewHolder holder;
    final String pictureUri;

    ItemClickListener(GalleryAdapter adapter, GalleryViewHolder holder, String pictureUri) {
        this.adapter = adapter;
        this.holder = holder;
        this.pictureUri = pictureUri;
    }

    @Override
    public void onClick(View v) {
        // The position is read at click time, so it reflects where the holder sits now.
        adapter.itemListener.onItemClick(holder.itemView, holder.getLayoutPosition(), pictureUri);
    }
}
