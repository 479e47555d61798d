/*
 * Backs the album list. Each row shows a bucket's name, its item count, a cover loaded through the
 * shared memory picture cache, and a badge with how many of its items the hosting activity has
 * selected. Rows are recycled through a view holder kept in the view's tag. The fragment supplies
 * the row height and the activity.
 */
package com.tencent.qpaint.browser;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.tencent.qpaint.R;
import com.tencent.qpaint.imagecache.ImageLoadRequest;

import java.util.ArrayList;

class AlbumListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Holds BucketInfo elements and may be null, which makes the list empty. setBuckets replaces
     * it without notifying, so the caller must call notifyDataSetChanged afterwards.
     */
    private ArrayList buckets;
    final AlbumListFragment fragment;

    public AlbumListAdapter(AlbumListFragment fragment, LayoutInflater inflater, ArrayList buckets) {
        this.fragment = fragment;
        this.inflater = inflater;
        this.buckets = buckets;
    }

    public BucketInfo getBucket(int position) {
        // Returns null instead of throwing for a null list or an out-of-range position, so getItem
        // and the click listener can pass any index.
        return this.buckets==null || position < 0 || position >= this.buckets.size()?null:(BucketInfo)this.buckets.get(position);
    }

    void setBuckets(ArrayList buckets) {
        this.buckets = buckets;
    }

    @Override
    public int getCount() {
        return this.buckets == null?0:this.buckets.size();
    }

    @Override
    public Object getItem(int position) {
        return this.getBucket(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so the id is not tied to a particular bucket.
        return position;
    }

    @Override
    public View getView(final int position, View cacheView, ViewGroup parent) {
        AlbumViewHolder holder = null;
        // A fresh row is inflated with no parent and its child views are cached in a new holder. A
        // recycled row reuses the holder stored in its tag.
        if(cacheView == null) {
            cacheView = this.inflater.inflate(R.layout.item_list_album, null);
            holder = new AlbumViewHolder();
            holder.cover = cacheView.findViewById(R.id.album_item_cover);
            holder.title = cacheView.findViewById(R.id.album_item_title);
            holder.count = cacheView.findViewById(R.id.album_item_count);
            holder.selectedCount = cacheView.findViewById(R.id.album_selected_item_count);
            cacheView.setTag(holder);
        } else {
            holder = (AlbumViewHolder)cacheView.getTag();
        }

        final BucketInfo bucket = this.getBucket(position);
        if(bucket != null) {
            holder.title.setText(bucket.getName());
            // The bucket with id "recent_id" hides its count but keeps the space, because
            // INVISIBLE, unlike GONE, still lays the view out.
            if(bucket.getId().equals("recent_id")) {
                holder.count.setVisibility(View.INVISIBLE);
            } else {
                holder.count.setVisibility(View.VISIBLE);
                holder.count.setText(String.format(" (%d)", bucket.getCount()));
            }

            // The layout params are set here because the row was inflated without a parent. The
            // height comes from the fragment's dimension resource.
            cacheView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, this.fragment.itemHeight));
            MemoryCacheManager cacheMgr = MemoryCacheManager.getInstance();

            cacheMgr.getPictureCache().loadImage(new ImageLoadRequest(bucket.getCoverPath(), bucket.getCoverId()), holder.cover);
            // Assumes the fragment is attached to a BrowserActivity. A count of zero or less hides
            // the badge entirely.
            int count = ((BrowserActivity)this.fragment.getActivity()).getBucketInfoSelectedCount(bucket);
            if(count <= 0) {
                holder.selectedCount.setVisibility(View.GONE);
            } else {
                holder.selectedCount.setVisibility(View.VISIBLE);
                holder.selectedCount.setText(Integer.toString(count));
            }
        }

        return cacheView;
    }
}
