/*
 * Wraps DiskLruCache. Its snapshots and editors come back as DiskCacheSnapshot and DiskCacheEditor
 * wrappers, and a null from DiskLruCache is passed on as null. open is the only way to create one,
 * and isClosed reports true after close or delete.
 */
package com.tencent.qpaint.util.diskcache;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;

/**
 * A bounded disk cache of files by key, handed on to DiskLruCache.
 */
public class DiskCache {
    private final DiskLruCache cache;

    private DiskCache(DiskLruCache cache) {
        this.cache = cache;
    }

    /**
     * DiskLruCache bounds the cache by bytes alone, so maxFileCount is not applied.
     */
    public static DiskCache open(File directory, int appVersion, int valueCount, long maxSize, int maxFileCount)
            throws IOException {
        // DiskLruCache empties an existing cache whose stored appVersion differs. valueCount fixes
        // how many values every entry has.
        return new DiskCache(DiskLruCache.open(directory, appVersion, valueCount, maxSize));
    }

    public boolean isClosed() {
        return cache.isClosed();
    }

    /**
     * Returns null when there is no readable entry for the key.
     */
    public DiskCacheSnapshot get(String key) throws IOException {
        DiskLruCache.Snapshot snapshot = cache.get(key);
        return snapshot == null ? null : new DiskCacheSnapshot(snapshot);
    }

    /**
     * Returns null while another edit of the key is in progress.
     */
    public DiskCacheEditor edit(String key) throws IOException {
        DiskLruCache.Editor editor = cache.edit(key);
        return editor == null ? null : new DiskCacheEditor(editor);
    }

    /**
     * Closes the cache and deletes all of its files.
     */
    public void delete() throws IOException {
        cache.delete();
    }

    public void flush() throws IOException {
        // Writes pending journal entries to disk.
        cache.flush();
    }

    public void close() throws IOException {
        // DiskLruCache aborts any edits still in progress when it closes.
        cache.close();
    }
}
