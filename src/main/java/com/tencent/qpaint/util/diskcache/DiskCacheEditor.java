/*
 * Wraps one DiskLruCache.Editor and passes each call straight through: a caller writes each value
 * through newOutputStream by its index, then commit publishes them together.
 */
package com.tencent.qpaint.util.diskcache;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes the values of one entry; they become readable on commit.
 */
public class DiskCacheEditor {
    private final DiskLruCache.Editor editor;

    DiskCacheEditor(DiskLruCache.Editor editor) {
        this.editor = editor;
    }

    public OutputStream newOutputStream(int index) throws IOException {
        return editor.newOutputStream(index);
    }

    public void commit() throws IOException {
        editor.commit();
    }
}
