/*
 * Queries the photo list off the main thread. doInBackground calls MediaQueryHelper.queryPhotoList
 * with the application context. onPostExecute, back on the main thread, hands the list to the
 * activity's adapter.
 */
package com.tencent.qpaint.gallery;

import android.os.AsyncTask;

import com.tencent.qpaint.browser.MediaQueryHelper;
import com.tencent.qpaint.util.AppContextHolder;

import java.util.ArrayList;

class PictureLoadTask extends AsyncTask {
    final GalleryActivity activity;

    PictureLoadTask(GalleryActivity activity) {
        this.activity = activity;
    }

    protected ArrayList queryPictures(Object... objArr) {
        return MediaQueryHelper.queryPhotoList(AppContextHolder.getAppContext(), null);
    }

    protected void showPictures(ArrayList arrayList) {
        this.activity.adapter.setItems(arrayList);
        // setItems alone does not redraw; this call makes RecyclerView rebind every cell.
        this.activity.adapter.notifyDataSetChanged();
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return queryPictures(params);
    }

    @Override
    protected void onPostExecute(Object result) {
        showPictures((ArrayList) result);
    }
}
