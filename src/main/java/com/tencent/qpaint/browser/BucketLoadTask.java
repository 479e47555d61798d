/*
 * Loads the album list from the media store on a background thread and sorts it. When at least one
 * bucket exists, it puts a synthetic "recent" bucket at the front. That bucket's cover is the
 * newest photo, and its count is the number of images of at least 20480 bytes. onPostExecute runs
 * on the UI thread and gives the list to the owning activity: it is stored in bucketInfos and
 * passed to the album list fragment.
 */
package com.tencent.qpaint.browser;

import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;

import java.util.ArrayList;

class BucketLoadTask extends AsyncTask {
	final BrowserActivity owner;
	
	BucketLoadTask(BrowserActivity owner) {
		this.owner = owner;
	}
	
	protected ArrayList loadBuckets(Object... params) {
		int count = 0;
        ArrayList array = MediaQueryHelper.queryBuckets(owner);
        if (array != null) {
            BrowserActivity.sortBucketArray(array);
            count = array.size();
            // The recent entry is added only when the query returned a non-empty list. A null
            // result from queryBuckets is passed on as null.
            if (count > 0) {
                Cursor cursor = null;
                try {
                    //以最新的一张图片作为“最近”相册的封面
                    cursor = MediaQueryHelper.queryRecentPhotos(owner, 1);
                    if (cursor != null) {
                        count = cursor.getCount();
                        if (count > 0) {
                            cursor.moveToPosition(0);
                            long id = cursor.getLong(cursor.getColumnIndex("_id"));
                            String path = cursor.getString(cursor.getColumnIndex("_data"));
                            BucketInfo info = new BucketInfo("recent_id", "Недавние");
                            info.setCoverImage(path, 0);
                            info.setCoverImageId(id);
                            info.setPhotoCount(MediaQueryHelper.queryCountArgs(owner,
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, "_size>=?",
                                    new String[] { "20480" }));
                            // It is inserted after sorting, so it stays at index 0 whatever the
                            // comparator decides.
                            array.add(0, info);
                        }
                    }
                } catch (Throwable e) {
                	// Any failure while building the recent entry returns the sorted list without
                	// it. The finally block still closes the cursor.
                	return array;
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }
        return array;
	}
	
	protected void onBucketsLoaded(ArrayList result) {
		owner.bucketInfos = result;
		owner.albumListFragment.setAlbumList(result);
	}
    
    @Override
	protected Object doInBackground(Object... params) {
		return loadBuckets(params);
	}

	@Override
	protected void onPostExecute(Object result) {
		onBucketsLoaded((ArrayList) result);
	}
}
