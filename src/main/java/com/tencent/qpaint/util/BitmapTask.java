/*
 * onPreExecute tells the callback, on the UI thread, before any work begins. doInBackground picks
 * the path, writes the JPEG and, only after a successful write of a picture being saved, inserts
 * it in the media store. onPostExecute then passes the path, uri and result code to the callback.
 * path and uri are fields written on the background thread and read after it finishes.
 */
package com.tencent.qpaint.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;

/**
 * Writes a picture as a JPEG file off the UI thread and reports the file to the callback. A saved
 * picture goes to the app's folder and into the media store; a picture to share goes to the cache.
 */
public class BitmapTask extends AsyncTask<Bitmap, Void, Integer> {
    private final Context context;
    private final TaskParams params;
    private String path;
    private Uri uri;

    public BitmapTask(Context context, TaskParams params) {
        this.context = context;
        this.params = params;
    }

    @Override
    protected void onPreExecute() {
        params.callback.onSaveStart();
    }

    @Override
    protected Integer doInBackground(Bitmap... bitmaps) {
        // Only the first bitmap passed to execute is written.
        Bitmap bitmap = bitmaps[0];
        String name = ImageNameGenerator.generateFileName(System.currentTimeMillis());
        if (params.saveToFile) {
            path = SystemUtils.getImagePath(name);
        } else {
            File cacheDir = context.getExternalCacheDir();
            // With no external cache directory, the file goes to internal cache. Share files get
            // ".jpg" added here; a saved picture's path comes whole from getImagePath.
            path = new File(cacheDir != null ? cacheDir : context.getCacheDir(), name + ".jpg").getPath();
        }
        int result = ImageUtils.saveBitmapToFile(bitmap, path);
        // 1 means saved. On any other code, or for a share file, uri stays null.
        if (result == 1 && params.saveToFile) {
            uri = ImageUtils.insertImageToMediaStore(context, null, null, new File(path), name, 0,
                    bitmap.getWidth(), bitmap.getHeight());
        }
        return result;
    }

    @Override
    protected void onPostExecute(Integer result) {
        params.callback.onSaveResult(path, uri, result);
    }
}
