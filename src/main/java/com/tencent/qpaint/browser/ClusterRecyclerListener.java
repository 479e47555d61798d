/*
 * Clears the drawable of every thumbnail image in a row's GridViewHolder when the list moves that
 * row to its scrap heap, so a recycled row shows no bitmap from its previous position.
 */
package com.tencent.qpaint.browser;

import android.view.View;
import android.widget.AbsListView;

class ClusterRecyclerListener implements AbsListView.RecyclerListener {
    final ClusterPhotoFragment owner;

    ClusterRecyclerListener(ClusterPhotoFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onMovedToScrapHeap(View view) {
        Object tag = view.getTag();
        if (tag instanceof GridViewHolder) {
            GridViewHolder holder = (GridViewHolder) tag;
            if (holder.thumbnails != null) {
                for (int i = 0; i < holder.thumbnails.length; i++) {
                    holder.thumbnails[i].getImage().setImageDrawable(null);
                }
            }
        }
    }
}
