package com.tencent.qpaint.util.diskcache;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DiskCacheUtils {
    public static long getUsableSpace(File path) {
        return path.getUsableSpace();
    }

    /**
     * The MD5 of the key in hex, a name that the disk cache accepts for any key.
     */
    public static String hashKeyForDisk(String key) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(key.getBytes())) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            return String.valueOf(key.hashCode());
        }
    }

    /**
     * The named folder in the external cache when external storage is mounted, else in the internal cache.
     */
    public static File getDiskCacheDir(Context context, String uniqueName) {
        File external = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? context.getExternalCacheDir() : null;
        return new File(external != null ? external : context.getCacheDir(), uniqueName);
    }
}
