/*
 * Forwards a tapped album row to the hosting activity's photo list, looking the bucket up through
 * the fragment's adapter.
 */
package com.tencent.qpaint.browser;

import android.view.View;
import android.widget.AdapterView;

class AlbumItemClickListener implements AdapterView.OnItemClickListener {
    final AlbumListFragment fragment;

    AlbumItemClickListener(AlbumListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView adapter, View view, int position, long id) {
        BrowserActivity activity = (BrowserActivity)this.fragment.getActivity();
        if(activity != null) {
            BucketInfo data = fragment.adapter.getBucket(position);
            // Only buckets that have at least one item and a non-empty name open a photo list.
            // Out-of-range positions give null and are ignored.
            if(data != null && data.getCount() > 0L && data.getName() != null && data.getName().length() != 0) {
                activity.onToPhotoList(data);
            }

        }
    }
}
