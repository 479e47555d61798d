/*
 * Long-click counterpart of ItemClickListener. It forwards the holder's layout position and the
 * bound path to onItemLongClick.
 */
package com.tencent.qpaint.gallery;

import android.view.View;

class ItemLongClickListener implements View.OnLongClickListener {
    final GalleryAdapter adapter;
    final GalleryViewHolder holder;
    final String pictureUri;

    ItemLongClickListener(GalleryAdapter adapter, GalleryViewHolder holder, String pictureUri) {
        this.adapter = adapter;
        this.holder = holder;
        this.pictureUri = pictureUri;
    }

    @Override
    public boolean onLongClick(View v) {
        // The adapter attaches this listener only when itemListener was non-null at bind time.
        adapter.itemListener.onItemLongClick(holder.itemView, holder.getLayoutPosition(), pictureUri);
        // Consumed, so the press does not also open the picture as a click.
        return true;
    }
}
