/*
 * Observer that marks its fragment as needing a reload whenever the observed content changes,
 * without querying anything itself; the Handler passed to the constructor picks the thread that
 * onChange runs on.
 */
package com.tencent.qpaint.browser;

import android.database.ContentObserver;
import android.os.Handler;

class MediaChangeObserver extends ContentObserver {
    public MediaChangeObserver(ClusterPhotoFragment f, Handler handler) {
        super(handler);
        fragment = f;
    }

    final ClusterPhotoFragment fragment;

    @Override
    public void onChange(boolean selfChange) {
        fragment.needsReload = true;
    }
}
