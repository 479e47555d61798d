/*
 * LRU memory cache of BitmapDrawables keyed by String. The untyped LruCache hooks cast their
 * arguments and forward to sizeOfEntry and onEntryRemoved, so maxSize is measured in KB of bitmap
 * data.
 */
package com.tencent.qpaint.imagecache;

import android.graphics.drawable.BitmapDrawable;
import android.support.v4.util.LruCache;

class MemoryCache extends LruCache {
    final ImageCache owner;

    MemoryCache(ImageCache owner, int maxSize) {
        super(maxSize);
        this.owner = owner;
    }

    protected int sizeOfEntry(final String key, final BitmapDrawable value) {
        // Whole KB rounded down, with a floor of 1 so that each entry adds weight: 3000 bytes
        // counts as 2 and 500 bytes counts as 1.
        final int bitmapSize = ImageCache.getBitmapSize(value) / 1024;
        return bitmapSize == 0 ? 1 : bitmapSize;
    }

    protected void onEntryRemoved(boolean evicted, String key,
                                  BitmapDrawable oldValue, final BitmapDrawable newValue) {
        // Runs on both eviction and replacement, clearing the flag that ImageCache.put set.
        if (com.tencent.qpaint.common.CacheableBitmapDrawable.class.isInstance(oldValue)) {
            com.tencent.qpaint.common.CacheableBitmapDrawable drawable = (com.tencent.qpaint.common.CacheableBitmapDrawable) oldValue;
            drawable.setCached(false);
        }
    }

    @Override
    protected void entryRemoved(boolean evicted, Object key, Object oldValue,
                                Object newValue) {
        onEntryRemoved(evicted, (String) key, (BitmapDrawable) oldValue,
                (BitmapDrawable) newValue);
    }

    @Override
    protected int sizeOf(Object key, Object value) {
        return sizeOfEntry((String) key, (BitmapDrawable) value);
    }

}
