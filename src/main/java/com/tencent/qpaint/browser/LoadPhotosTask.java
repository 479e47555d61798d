/*
 * Background loader for a cluster fragment. It queries the bucket's photos off the main thread and
 * groups them using the fragment's time, distance and size thresholds. Back on the main thread, it
 * stores the grouping into the fragment's shared fields and refreshes the list.
 */
package com.tencent.qpaint.browser;

import android.os.AsyncTask;

import com.tencent.qpaint.util.AppContextHolder;

import java.util.ArrayList;

class LoadPhotosTask extends AsyncTask {
    public LoadPhotosTask(ClusterPhotoFragment f, int m) {
        fragment = f;
        mode = m;
    }

    final ClusterPhotoFragment fragment;
    private int mode;

    /**
     * Runs on the worker thread through doInBackground and returns null when no photos were found
     * or the mode loads nothing.
     */
    protected PhotoGrouper loadInBackground(Object... params) {
        ArrayList list = null;
        // Only mode 0 queries; any other mode leaves the list null, so the result is null and
        // applyResult changes nothing.
        if (mode == 0) {
            list = MediaQueryHelper.queryBucketPhotos(AppContextHolder.getAppContext(),
                    fragment.bucket);
        }

        PhotoGrouper grouper = null;

        if (list != null) {
            grouper = new PhotoGrouper(fragment.clusterTimeMin, fragment.clusterTimeMax,
                    fragment.clusterDistance, fragment.clusterMinSize);
            grouper.groupPhotos(list);
        }

        return grouper;
    }

    /**
     * Runs on the main thread through onPostExecute, so touching the fragment's views here is
     * allowed.
     */
    protected void applyResult(PhotoGrouper result) {
        if (result != null) {
            // All grouping fields are replaced before any refresh is asked for, so the adapter
            // never binds a mix of old and new data.
            fragment.source = result;
            fragment.clusters = result.getGroups();
            fragment.clusterList = fragment.source.getPhotos();
            fragment.computeClusterOffsets();

            // With an adapter already attached, the fragment refreshes itself; otherwise only the
            // fragment's own adapter is notified.
            if (fragment.listView.getAdapter() != null) {
                fragment.refreshData();
            } else {
                fragment.adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loadInBackground(params);
    }

    @Override
    protected void onPostExecute(Object result) {
        applyResult((PhotoGrouper) result);
    }
}
