/*
 * Wraps one DiskLruCache.Snapshot and hands out the stream of each value by index; close releases
 * those streams, so a caller closes it once reading is done.
 */
package com.tencent.qpaint.util.diskcache;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.InputStream;

/**
 * The values of one entry as they were read; their streams are FileInputStreams.
 */
public class DiskCacheSnapshot {
    private final DiskLruCache.Snapshot snapshot;

    DiskCacheSnapshot(DiskLruCache.Snapshot snapshot) {
        this.snapshot = snapshot;
    }

    public InputStream getInputStream(int index) {
        return snapshot.getInputStream(index);
    }

    public void close() {
        snapshot.close();
    }
}
