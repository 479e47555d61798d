/*
 * Plain settings read by ImageCache: sizes, compression and enable flags, with cacheDir resolved
 * by DiskCacheUtils only in the two-argument constructor.
 */
package com.tencent.qpaint.imagecache;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

/**
 * A holding class that contains cache parameters.
 */
public class ImageCacheConfig {

    /**
     * Passed to MemoryCache, which weighs entries in KB, so this allows 5 MB of bitmap data.
     */
    public int memorySize = 5 * 1024;

    public int diskCacheSize = 10 * 1024 * 1024; // i.e. 10MB disk cache

    public Bitmap.CompressFormat compressFormat = ImageCache.compressFormat;

    public int quality = 70;

    public File cacheDir;

    public boolean memoryCacheEnabled = true;

    public boolean diskCacheEnabled = true;

    public boolean initOnCreate = false;

    public boolean clearOnInit = false;

    public boolean recycleBitmaps = false;

    public ImageCacheConfig(Context mContext) {
    }

    public ImageCacheConfig(Context mContext, String dir) {
        cacheDir = com.tencent.qpaint.util.diskcache.DiskCacheUtils.getDiskCacheDir(mContext, dir);
    }
}
