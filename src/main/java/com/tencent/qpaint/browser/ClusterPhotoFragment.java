/*
 * Shows one bucket's photos as clusters in a list whose rows hold up to `columns` cells, loaded by
 * LoadPhotosTask and bound through PhotoGridAdapter. computeClusterOffsets fills clusterStarts and
 * totalRows. indexToPosition and positionToIndex rely on those and translate the first visible row
 * between the clustered layout and a flat grid when toggleMode flips showMode. A content observer
 * on external images lives from onCreate to onDestroy, and onResume reloads only when needsReload
 * is set.
 */
package com.tencent.qpaint.browser;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.tencent.qpaint.R;
import com.tencent.qpaint.common.PhotoGroup;
import com.tencent.qpaint.util.AppContextHolder;

import java.util.ArrayList;

public class ClusterPhotoFragment extends BaseBrowserFragment {
    GestureSelectListView listView;
    /**
     * Bucket id handed to LoadPhotosTask on the first load and on each reload.
     */
    private int currentBucket = 0;

    PhotoGridAdapter adapter;
    private MediaChangeObserver observer;
    LayoutInflater inflater;

    ArrayList clusterList = null;
    int columns = 4;
    int columnWidth;
    int cellWidth;

    int totalRows = 0;
    boolean inMultiMode = true;
    /**
     * Read in onResume, which clears it before reloading.
     */
    boolean needsReload;

    /**
     * 聚类相关参数
     */
    int clusterTimeMin = 300;
    /**
     * These defaults are replaced by the activity's values in initFromActivity.
     */
    int clusterTimeMax = 3600;
    int clusterDistance = 5000;
    int clusterMinSize = 2;

    int showMode;

    ArrayList clusters;
    /**
     * First row of each cluster in ascending order, filled by computeClusterOffsets and searched
     * with binarySearch.
     */
    int[] clusterStarts;
    BucketInfo bucket;
    PhotoGrouper source;

    private AbsListView.OnScrollListener scrollListener = new ClusterScrollListener(this);

    private AbsListView.RecyclerListener recyclerListener = new ClusterRecyclerListener(this);

    /**
     * Leftmost search over the ascending range a[fromIndex, fromIndex+length) that returns the
     * key's index, or ~insertion point when it is absent. Example: a = {0, 2, 5} with key 3 ends
     * with low 1 and high 2, and since a[2] is 5 the result is ~2 = -3.
     */
    private static int binarySearch(int[] a, int fromIndex, int length, int key) {
        int low = fromIndex - 1;
        int high = fromIndex + length;

        while (high - low > 1) {
            int guess = (high + low) / 2;
            if (a[guess] < key)
                low = guess;
            else
                high = guess;
        }
        // High still at the end means every element is below the key, so the insertion point is
        // the end.
        if (high == fromIndex + length)
            high = ~(fromIndex + length);
        else if (a[high] != key)
            high = ~high;
        return high;
    }

    protected int getLayoutId() {
        return R.layout.fragment_cluster_photo;
    }

    @Override
    public void onBucketSelected(BucketInfo bucket) {
        this.bucket = bucket;
    }

    private void loadClusters(int bucketId) {
        new LoadPhotosTask(this, bucketId).execute();
    }

    public boolean isSelected(PicFileStruct photo) {
        // With no attached activity, no photo counts as selected.
        Activity activity = getActivity();
        if (activity != null) {
            BrowserActivity browserActivity = (BrowserActivity) activity;
            return browserActivity.isSelected(photo);
        } else {
            return false;
        }
    }

    /**
     * Example: 1080 px width, 8 px edges, 4 px spacing and 4 columns give (1080 - 16 - 12) / 4 =
     * 263, and the leftover pixel is dropped.
     */
    private void computeColumnWidth() {
        int windowWidth = getResources().getDisplayMetrics().widthPixels;
        int edgeWidth = getResources().getDimensionPixelSize(
                R.dimen.local_photo_list_edge_padding);
        int horizontalSpace = getResources().getDimensionPixelSize(
                R.dimen.local_photo_list_horizontal_spacing);
        columnWidth = (windowWidth - 2 * edgeWidth - (columns - 1)
                * horizontalSpace)
                / columns;
        cellWidth = columnWidth;
    }

    private void bindViews(View view) {
        this.listView = view.findViewById(R.id.album_select_list);
        listView.setOnScrollListener(scrollListener);
        listView.setRecyclerListener(recyclerListener);
    }

    /**
     * Returns the cluster whose start row is the last one not above firstItem. A miss yields
     * ~insertion point, so ~i - 1 steps back one: with clusterStarts {0, 2}, row 3 gives -3, then
     * 2 - 1 = 1.
     */
    int findClusterIndex(int firstItem) {
        int i = ClusterPhotoFragment.binarySearch(this.clusterStarts, 0,
                this.clusterStarts.length, firstItem);
        if (i < 0) {
            i = ~i - 1;
        }
        return i;
    }

    boolean isClusterStart(int firstItem) {
        return ClusterPhotoFragment.binarySearch(this.clusterStarts, 0,
                this.clusterStarts.length, firstItem) >= 0;
    }

    /**
     * Maps a clustered-layout row to the flat-grid row holding its first photo: photos in earlier
     * clusters plus columns per row already passed, divided by columns. Example with 4 columns,
     * clusters of 5 and 7 photos and clusterStarts {0, 2}: row 3 lies one row into cluster 1, so
     * (5 + 4) / 4 = 2.
     */
    private int indexToPosition(int firstIndex) {
        int position;
        if (firstIndex == 0) {
            position = 0;
        } else {
            int clusterIndex = findClusterIndex(firstIndex);
            int startIndex = firstIndex - this.clusterStarts[clusterIndex];
            int itemCount = 0;
            for (int i = 0; i < clusterIndex; i++) {
                PhotoGroup cluster = (PhotoGroup) this.clusters.get(i);
                itemCount += cluster.getCount();
            }

            itemCount += this.columns * startIndex;
            position = itemCount / this.columns;
        }
        return position;
    }

    /**
     * Reverse mapping of indexToPosition. itemStart is the first photo of row absoluteStart.
     * Example with the same clusters: row 2 gives itemStart 8, which falls in cluster 1 at offset
     * 3, so the result is 2 + 3 / 4 = 2.
     */
    private int positionToIndex(int absoluteStart) {
        int index = 0;
        if (absoluteStart == 0) {
            return index;
        }
        int itemCountBefore = 0;
        int itemStart = absoluteStart * this.columns;
        int clusterIndex;
        int clusterSize = 0;
        // Stops at the first cluster whose running photo total exceeds itemStart, so the row's
        // first photo lies inside that cluster.
        for (clusterIndex = 0; clusterIndex < this.clusters.size(); ++clusterIndex) {
            PhotoGroup cluster = (PhotoGroup) this.clusters.get(clusterIndex);
            clusterSize = cluster.getCount();
            itemCountBefore += clusterSize;
            if (itemStart >= itemCountBefore) {
                continue;
            }
            break;
        }
        if (clusterIndex < this.clusters.size()) {
            // Removes the last addition so that itemCountBefore counts only earlier clusters and
            // index becomes the offset inside this one.
            itemCountBefore -= clusterSize;
            index = itemStart - itemCountBefore;
        } else {
            // Past the last cluster: fall back to the first one
            clusterIndex = 0;
        }
        // After the fallback branch, index is still 0, so this returns clusterStarts[0].
        return clusterStarts[clusterIndex] + (index / columns);
    }

    public int toggleMode() {
        if (this.clusterList == null) {
            return this.showMode;
        } else {
            if (this.showMode == 1) {
                this.showMode = 0;
            } else {
                this.showMode = 1;

            }
            if (this.showMode == 1) {
                // The first visible row is read before setAdapter replaces the list contents, then
                // restored with setSelection. Entering mode 1 converts a clustered row to a flat
                // row, and mode 0 does the reverse.
                int firstIndex = this.indexToPosition(this.listView
                        .getFirstVisiblePosition());
                this.listView.setAdapter(this.adapter);
                this.listView.setSelection(firstIndex);
            } else {
                int firstIndex = this.positionToIndex(this.listView
                        .getFirstVisiblePosition());
                this.listView.setAdapter(this.adapter);
                this.listView.setSelection(firstIndex);
            }
            this.adapter.notifyDataSetChanged();
            return this.showMode;
        }
    }

    final void computeClusterOffsets() {
        // With no clusters nothing is allocated, the loop is skipped and totalRows stays 0.
        if (this.clusters.size() > 0) {
            this.clusterStarts = new int[this.clusters.size()];
        }
        this.totalRows = 0;
        for (int i = 0; i < this.clusters.size(); ++i) {
            this.clusterStarts[i] = this.totalRows;
            PhotoGroup cluster = (PhotoGroup) this.clusters.get(i);
            // The column count is set on the group before its row count is read at the end of this
            // pass.
            cluster.setColumnCount(columns);
            ArrayList photos = cluster.getPhotos();
            for (int j = 0; j < photos.size(); j++) {
                PicFileStruct photo = (PicFileStruct) photos.get(j);
                // 直接拿第一个可能不存在地理位置信息，往后查找
                PoiData poi = photo.getPoiData();
                if (poi != null) {
                    cluster.setPoiData(poi);
                    break;
                }
            }
            this.totalRows = (this.totalRows + cluster.getRowCount());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        computeColumnWidth();
        Context context = AppContextHolder.getAppContext();
        // Bound to the looper of the thread running onCreate and handed to MediaChangeObserver.
        Handler handler = new Handler();
        observer = new MediaChangeObserver(this, handler);
        // Changes reported on the collection or on any of its images reach the observer.
        context.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                true, observer);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View fragmentView = inflater.inflate(getLayoutId(), container, false);
        bindViews(fragmentView);
        // Runs after bindViews because it sets the adapter on listView.
        initFromActivity();
        return fragmentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Context appContext = AppContextHolder.getAppContext();
        appContext.getContentResolver().unregisterContentObserver(observer);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (needsReload) {
            // Cleared first, so a later resume skips the reload unless the flag is set again.
            needsReload = false;
            loadClusters(currentBucket);
            refreshData();
        }
    }

    /**
     * Four ids in each array, one per cell, matching the default of four columns.
     */
    final int[] photoIds = {R.id.photo1, R.id.photo2, R.id.photo3, R.id.photo4};

    final int[] markIds = {R.id.mark1, R.id.mark2, R.id.mark3, R.id.mark4};

    View.OnClickListener cameraClickListener = new CameraClickListener(this);

    View.OnClickListener markClickListener = new SelectClickListener(this);

    View.OnLongClickListener longClickListener = new PhotoLongClickListener(this);

    @Override
    public void refreshData() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Needs the fragment attached, because it reads mode and clustering parameters from
     * getActivity. Gesture selection follows multi mode, and loading starts last, once showMode is
     * known.
     */
    private void initFromActivity() {
        adapter = new PhotoGridAdapter(this);
        listView.setAdapter(adapter);

        BrowserActivity activity = (BrowserActivity) getActivity();
        inflater = activity.getLayoutInflater();
        inMultiMode = activity.isInMultiMode();
        clusterTimeMin = activity.mClusterTimeMin;
        clusterTimeMax = activity.mClusterTimeMax;
        clusterDistance = activity.mClusterDistance;
        clusterMinSize = activity.mClusterMinSize;
        if (inMultiMode) {
            listView.setGestureEnabled(true);
        } else {
            listView.setGestureEnabled(false);
        }
        showMode = activity.getCurShowMode();
        loadClusters(currentBucket);
    }
}
