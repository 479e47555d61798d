/*
 * BitmapTask calls onSaveStart before writing and onSaveResult afterwards, both on the UI thread.
 * uri is null unless a saved picture reached the media store.
 */
package com.tencent.qpaint.util;

import android.net.Uri;

/**
 * Told by BitmapTask when it starts and how writing the picture ended. The result codes are
 * ImageUtils.saveBitmapToFile's: 1 saved, 2 error, 3 out of memory.
 */
public interface ResultCallback {
    void onSaveStart();

    void onSaveResult(String path, Uri uri, int result);
}
