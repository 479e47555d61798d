/*
 * Scroll listener that ClusterPhotoFragment installs on its list; both callbacks are empty, so
 * scrolling does no work here and owner is only stored.
 */
package com.tencent.qpaint.browser;

import android.widget.AbsListView;

class ClusterScrollListener implements AbsListView.OnScrollListener {
    final ClusterPhotoFragment owner;

    ClusterScrollListener(ClusterPhotoFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onScroll(final AbsListView view, final int firstVisibleItem,
                         final int visibleItemCount, final int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(final AbsListView view,
                                     final int scrollState) {

    }
}
