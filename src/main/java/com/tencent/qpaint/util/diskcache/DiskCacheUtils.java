/*
 * Static helpers for a disk cache: the free space at a path, a file name derived from any key, and
 * a cache folder that prefers external storage.
 */
package com.tencent.qpaint.util.diskcache;

import android.content.Context;
import android.os.Environment;

import com.tencent.qpaint.util.TokenUtils;

import java.io.File;

public class DiskCacheUtils {
    public static long getUsableSpace(File path) {
        return path.getUsableSpace();
    }

    /**
     * The MD5 of the key in hex, a name that the disk cache accepts for any key.
     */
    public static String hashKeyForDisk(String key) {
        return TokenUtils.sign(key);
    }

    /**
     * The named folder in the external cache when external storage is mounted, else in the internal cache.
     */
    public static File getDiskCacheDir(Context context, String uniqueName) {
        File external = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? context.getExternalCacheDir() : null;
        // getExternalCacheDir can return null even while storage reads as mounted, so it is the
        // null check, not the state alone, that falls back to the internal cache.
        return new File(external != null ? external : context.getCacheDir(), uniqueName);
    }
}
