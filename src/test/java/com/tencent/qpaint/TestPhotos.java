/*
 * Helpers that the tests share. They register the media store provider, write PNG files, add rows
 * for those files, and pump the main looper until a condition holds. A test calls
 * registerMediaStore first, then write and insert for each photo, and uses await for work done on
 * other threads.
 */
package com.tencent.qpaint;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import mediastore.MediaStoreProvider;

/**
 * Photos that tests write, and the media store stand-in that holds them.
 */
public class TestPhotos {
    public static void registerMediaStore() {
        // Registers the provider under the authority "media", the one that MediaStore URIs use, so
        // resolver calls on EXTERNAL_CONTENT_URI reach it; insert depends on this having run.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    /**
     * Writes a plain-colour PNG; random noise in its first row keeps it from compressing below minBytes.
     */
    public static File write(File dir, String name, int width, int height, int color, int minBytes) throws Exception {
        dir.mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // The fixed seed makes the noise, and so the file, identical on every run.
        java.util.Random random = new java.util.Random(7);
        for (int x = 0; x < width && minBytes > 0; x++) {
            // Rows of noise are minBytes / width / 3 + 1, capped at the height; for 200 wide and
            // 25000 bytes that is 25000 / 200 / 3 + 1 = 42 rows. With minBytes 0 the outer loop
            // never runs and the image stays one colour.
            for (int y = 0; y < Math.min(height, minBytes / width / 3 + 1); y++) {
                // Forces full alpha so only the colour bytes are random.
                bitmap.setPixel(x, y, 0xff000000 | random.nextInt());
            }
        }
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Inserts the file into the media store with the given modification time, in seconds. */
    public static void insert(File file, long dateModified) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.DATA, file.getAbsolutePath());
        // Callers pass seconds, not milliseconds.
        values.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, dateModified);
        // The MIME type is always image/png, whatever the file holds.
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/png");
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /** Runs the main looper until the condition holds, for work that other threads post to it. */
    public static void await(Callable<Boolean> condition) throws Exception {
        // Up to 500 rounds, each with a 10 ms sleep, which gives other threads time to post. The
        // check runs right after idle, so it sees what those threads posted.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }
}
