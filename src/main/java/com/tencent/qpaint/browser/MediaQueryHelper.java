/*
 * Static helpers that query the platform media store for images: row counts, recent or per-bucket
 * photo cursors, the bucket list with a cover and count for each, and lists of photo objects built
 * from cursor rows. Methods that return a cursor hand it to the caller, who must close it. Methods
 * that return a list or a count close their own cursors. Every query catches its failures, so
 * callers get null, zero, or whatever was built before the failure, never an exception.
 */
package com.tencent.qpaint.browser;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.Iterator;

public class MediaQueryHelper {

    /**
     * The DISTINCT keyword travels inside the first column name and lands in the generated SELECT,
     * where it applies to the whole row; _data is the same column later read as DATA.
     */
    private static final String[] PROJECTION_PHOTOS = new String[] {
        "DISTINCT _data",
        MediaStore.Images.Media._ID,
        MediaStore.Images.Media.DATE_MODIFIED,
        MediaStore.Images.ImageColumns.LATITUDE,
        MediaStore.Images.ImageColumns.LONGITUDE };

    /**
     * Bucket id and name identify each bucket, while the row's id, path and modified time become
     * its cover.
     */
    private static final String[] PROJECTION_BUCKETS = new String[] {
        MediaStore.Images.Media._ID,
        MediaStore.Images.ImageColumns.BUCKET_ID,
        MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
        MediaStore.Images.Media.DATE_MODIFIED, MediaStore.Images.ImageColumns.DATA };

    /**
     * Single-column projection used only when counting the rows of one bucket.
     */
    private static final String[] PROJECTION_PATHS = new String[] {
        "DISTINCT _data"
    };

    public static long queryCount(Context context, Uri uri, String[] projection, String where) {
        return queryCountArgs(context, uri, projection, where, null);
    }

    /**
     * Runs the query only to read its row count. A null cursor from the resolver throws on
     * getCount and, like any other failure, is printed and reported as 0. The cursor is closed on
     * every path.
     */
    public static long queryCountArgs(Context context, Uri uri, String[] projection, String where,
            String[] args) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, where, args, null);
            return cursor.getCount();
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return 0;
    }

    /**
     * Recent photos of at least 20480 bytes, newest first, with no upper bound on modification
     * time.
     */
    public static Cursor queryRecentPhotos(Context context, int limit) {
        return queryPhotos(context, limit, 20480, false);
    }

    /**
     * Builds the selection as text. For example, minSize 20480 with useMax true gives _size>=20480
     * and date_modified<=now, with now in seconds.
     */
    public static Cursor queryPhotos(Context context, int limit, int minSize, boolean useMax) {
        StringBuilder where = new StringBuilder();

        where.append(MediaStore.Images.Media.SIZE).append(">=").append(minSize);

        // optionally skip pictures whose modify time lies after the current time
        if (useMax) {
            // The media store keeps modification times in seconds, so the millisecond clock is
            // divided by 1000 before comparing.
            long max = System.currentTimeMillis() / 1000;
            where.append(" and ");
            where.append(MediaStore.Images.Media.DATE_MODIFIED).append("<=").append(max);
        }

        Cursor cursor = null;
        try {
            // The row limit rides on the sort-order string after DESC, so the provider's SQL ends
            // with ORDER BY date_modified DESC limit N.
            cursor = context.getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION_PHOTOS,
                    where.toString(), null, MediaStore.Images.ImageColumns.DATE_MODIFIED
                            + " DESC limit " + limit);
        } catch (Throwable e) {
            // On failure the cursor stays null; any cursor returned must be closed by the caller.
            e.printStackTrace();
        }
        return cursor;
    }

    /**
     * Returns one BucketInfo per folder, ordered by each folder's latest modification time. It
     * returns null when nothing matches or when the query fails before the list is created.
     */
    public static ArrayList queryBuckets(Context context) {
        Cursor cursor = null;
        ArrayList buckets = null;
        try {
            // the selection closes the WHERE clause to group the rows by bucket
            cursor = context.getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION_BUCKETS,
                    "_size>0) GROUP BY (1", null, "MAX(" + MediaStore.Images.ImageColumns.DATE_MODIFIED + ") DESC");
            // A null or empty cursor leaves buckets null rather than an empty list.
            if (cursor != null && cursor.getCount() > 0) {
                buckets = new ArrayList();

                while (cursor.moveToNext()) {
                    String bucketId = cursor.getString(cursor
                            .getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID));
                    String name = cursor.getString(cursor
                            .getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME));

                    // Rows without a bucket id or a display name cannot form a bucket and are
                    // skipped.
                    if (isNullOrEmpty(bucketId) || isNullOrEmpty(name))
                        continue;

                    BucketInfo bucket = new BucketInfo(bucketId, name);

                    // Duplicates are judged by BucketInfo.equals, so the first row kept for a
                    // bucket supplies its cover and later rows are ignored.
                    if (buckets.contains(bucket))
                        continue;

                    long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
                    long dateModified = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED));

                    bucket.setCoverImage(path, dateModified);
                    bucket.setCoverImageId(id);
                    buckets.add(bucket);
                }

                // Each bucket costs one more count query over its non-empty images, so N buckets
                // mean N extra queries, each with its own cursor.
                for (Iterator it = buckets.iterator(); it.hasNext();) {
                    BucketInfo bucket = (BucketInfo) it.next();
                    String where = "bucket_id=? and _size>0";
                    long count = queryCountArgs(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            PROJECTION_PATHS, where, new String[] { bucket.getId() });
                    bucket.setPhotoCount(count);
                }

            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return buckets;
    }

    /**
     * A null bucket turns into a null id, which lists recent photos instead of one folder.
     */
    public static ArrayList queryBucketPhotos(Context context, BucketInfo bucket) {
        return queryPhotoList(context, (bucket == null) ? null : bucket.getId());
    }

    /**
     * With a null id, this reads up to 1500 recent photos; otherwise it reads every non-empty
     * photo of that bucket, newest first. Paths that no longer name a file on disk are dropped,
     * because fromPath returns null for them. The result is null when the cursor is null or empty.
     */
    public static ArrayList queryPhotoList(Context context, String bucketId) {
        Cursor cursor = null;
        ArrayList photos = null;
        try {

            if (bucketId == null) {
                cursor = queryRecentPhotos(context, 1500);
            } else {
                cursor = queryBucketCursor(context, bucketId);
            }

            if (cursor != null && cursor.getCount() > 0) {
                photos = new ArrayList(cursor.getCount());
                // A missing column throws here, after the list was created, so the catch below
                // leaves an empty list rather than null.
                int idIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
                int pathIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                int latitudeIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.LATITUDE);
                int longitudeIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.LONGITUDE);

                while (cursor.moveToNext()) {
                    String path = cursor.getString(pathIndex);
                    float latitude = cursor.getFloat(latitudeIndex);
                    float longitude = cursor.getFloat(longitudeIndex);
                    PicFileStruct photo = PicFileStruct.fromPath(path);
                    if (photo != null) {
                        // A location is attached only when both coordinates are non-zero and each
                        // lies strictly between -181 and 181; for example, latitude 0 with
                        // longitude 116.4 is rejected.
                        if (latitude != 0.0f && longitude != 0.0f && latitude < 181 && latitude > -181
                                && longitude < 181 && longitude > -181) {
                            // PoiData takes longitude first, then latitude.
                            PoiData poi = new PoiData(longitude, latitude, 0, 0);
                            photo.setPoiData(poi);
                        }
                        photo.setMediaId(cursor.getLong(idIndex));
                        photos.add(photo);
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return photos;
    }

    private static boolean isNullOrEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /**
     * A null or empty id selects every non-empty image; otherwise the id is bound as a selection
     * argument. Failures are swallowed silently and yield null, and the caller must close any
     * returned cursor.
     */
    public static Cursor queryBucketCursor(Context context, String bucketId) {
        boolean allBuckets = isNullOrEmpty(bucketId);
        String where = allBuckets ? "_size>0" : "bucket_id=? and _size>0";
        String[] args = allBuckets ? null : new String[] { bucketId };
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION_PHOTOS, where, args,
                    MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        } catch (Throwable e) {
        }
        return cursor;
    }
}
