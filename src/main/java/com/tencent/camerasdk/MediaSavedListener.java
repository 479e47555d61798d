/*
 * Receives the Uri of a saved media item as SaveImageTask reports it.
 */
package com.tencent.camerasdk;

import android.net.Uri;

public interface MediaSavedListener
{
    void onMediaSaved(Uri uri);
}
