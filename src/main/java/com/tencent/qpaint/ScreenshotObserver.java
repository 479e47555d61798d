package com.tencent.qpaint;

import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;

class ScreenshotObserver extends ContentObserver {
    // parent listener
    final ImageDbChangeListener listener;

    ScreenshotObserver(ImageDbChangeListener listener, Handler handler) {
        super(handler);
        this.listener = listener;
    }


    @Override
    public boolean deliverSelfNotifications() {
        return super.deliverSelfNotifications();
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);

        // Query the latest image
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // The query has no sort order; the last row is taken as the newest image.
        Cursor cursor = listener.resolver.query(uri,
                null, null, null, null);
        // An empty table, as after the last image is deleted, has no newest image.
        if (!cursor.moveToLast()) {
            cursor.close();
            return;
        }
        String name = cursor.getString(cursor.getColumnIndex(
                "_display_name"));
        // Skip an image that was already handled
        if (!name.equals(listener.lastImageName)) {
            // The display name is remembered, so repeated notifications for the same image are
            // handled once.
            listener.lastImageName = name;
            // Path matching below is case-insensitive, since the path is lowercased first.
            String path = cursor.getString(cursor
                    .getColumnIndexOrThrow("_data"));
            // Match screenshot image path
            if (path.toLowerCase().contains("screenshot")
                    || path.toLowerCase().contains("screencapture")) {
                // Show the screenshot notification
                listener.showScreenshotNotification(listener.getApplicationContext(), path);
            }
        }
        cursor.close();
    }
}
