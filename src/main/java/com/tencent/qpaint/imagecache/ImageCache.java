package com.tencent.qpaint.imagecache;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.LruCache;

import com.tencent.qpaint.util.SystemUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This class holds our bitmap caches (memory and disk).
 */
public class ImageCache {
    final static Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;
    /**
     * Guards diskCache and initializing. readFromDisk waits on it until initializing turns false.
     */
    private final Object lock = new Object();
    private LruCache memoryCache;
    private com.tencent.qpaint.util.diskcache.DiskCache diskCache;
    private ImageCacheConfig config;
    /**
     * Starts true, so readFromDisk blocks until initDiskCache has run once.
     */
    private boolean initializing = true;

    /**
     * 构造函数
     *
     * @param config
     */
    private ImageCache(ImageCacheConfig config) {
        init(config);
    }

    /**
     * Return an {@link ImageCache} instance. A {@link CacheRetainFragment} is used to
     * retain the ImageCache object across configuration changes such as a change
     * in device orientation.
     *
     * @param fragmentManager The fragment manager to use when dealing with the
     *                        retained fragment.
     * @param cacheConfig     The cache configuration to use.
     */
    public static ImageCache getInstance(
            FragmentManager fragmentManager,
            ImageCacheConfig cacheConfig) {
        // Search for, or create an instance of the non-UI RetainFragment
        final CacheRetainFragment mRetainFragment = getRetainFragment(fragmentManager);
        // See if we already have an ImageCache stored in RetainFragment
        ImageCache imageCache = (ImageCache) mRetainFragment
                .getRetained();
        // No existing ImageCache, create one and store it in RetainFragment
        if (imageCache == null) {
            // cacheConfig is used only when nothing is retained yet. A retained instance keeps the
            // config it was built with.
            imageCache = new ImageCache(cacheConfig);
            mRetainFragment.setRetained(imageCache);
        }
        return imageCache;
    }

    public static ImageCache create(ImageCacheConfig cacheConfig) {
        return new ImageCache(cacheConfig);
    }

    /**
     * Locate an existing instance of this Fragment or if not found, create and
     * add it using FragmentManager.
     *
     * @param fm The FragmentManager manager to use.
     * @return The existing instance of the Fragment or the new instance if just
     * created.
     */
    private static CacheRetainFragment getRetainFragment(
            FragmentManager fm) {
        // Check to see if we have retained the worker fragment.
        CacheRetainFragment mRetainFragment = (CacheRetainFragment) fm
                .findFragmentByTag("ImageCache");

        // If not retained (or first time running), we need to create and add
        // it.
        if (mRetainFragment == null) {
            mRetainFragment = new CacheRetainFragment();
            // commitAllowingStateLoss avoids the IllegalStateException that commit throws after
            // the activity state has been saved.
            fm.beginTransaction()
                    .add(mRetainFragment, "ImageCache")
                    .commitAllowingStateLoss();
        }

        return mRetainFragment;
    }

    private void init(ImageCacheConfig cacheConfig) {
        config = cacheConfig;
        if (config.memoryCacheEnabled) {
            // memorySize is in kilobytes, because MemoryCache sizes its entries in KB.
            memoryCache = new MemoryCache(this, config.memorySize);
        }
        if (cacheConfig.initOnCreate) {
            initDiskCache();
        }
    }

    public BitmapDrawable getDrawable(String key) {
        BitmapDrawable bitmapDrawable = null;

        if (memoryCache != null) {
            bitmapDrawable = (BitmapDrawable) memoryCache.get(key);
        }

        return bitmapDrawable;
    }

    public void initDiskCache() {
        synchronized (lock) {
            // Set up disk cache
            if (diskCache == null || diskCache.isClosed()) {
                File cacheDir = config.cacheDir;
                if (config.diskCacheEnabled && cacheDir != null) {
                    if (!cacheDir.exists()) {
                        cacheDir.mkdirs();
                    }
                    // Opened only if the free space exceeds the full cache size. Otherwise
                    // diskCache stays null and only the memory cache is used.
                    if (com.tencent.qpaint.util.diskcache.DiskCacheUtils.getUsableSpace(cacheDir) >
                            config.diskCacheSize) {
                        try {
                            diskCache = com.tencent.qpaint.util.diskcache.DiskCache.open(
                                    cacheDir, 1, 1,
                                    config.diskCacheSize, 1);
                        } catch (IOException e) {
                            // Clearing cacheDir makes later calls skip the disk cache instead of
                            // retrying the open.
                            config.cacheDir = null;
                        }
                    }
                }
            }
            // Set even when no disk cache was opened, so waiting readers do not hang on a failed
            // open.
            initializing = false;
            lock.notifyAll();
        }
    }

    /**
     * @param percent
     */
    public void setMemoryPercent(int percent) {
        if (memoryCache != null) {
            // Shrinks the current contents only; maxSize is unchanged. Example: a maximum of 5120
            // KB at 50 percent trims to 2560 KB.
            int size = (int) (memoryCache.maxSize() * percent / 100.0f);
            memoryCache.trimToSize(size);
        }
    }

    public void put(String key, BitmapDrawable data) {
        if (key == null || data == null) {
            return;
        }
        // Add to memory cache
        if (memoryCache != null) {
            if (com.tencent.qpaint.common.CacheableBitmapDrawable.class.isInstance(data)) {
                com.tencent.qpaint.common.CacheableBitmapDrawable bitmapData = (com.tencent.qpaint.common.CacheableBitmapDrawable) data;
                // Marked cached before insertion; MemoryCache clears the mark when the entry is
                // removed.
                bitmapData.setCached(true);
            }
            memoryCache.put(key, data);
        }

        // Add to disk cache
        synchronized (lock) {
            if (diskCache != null) {
                // Disk entries are keyed by a hash of key, not by key itself.
                String cacheKey = com.tencent.qpaint.util.diskcache.DiskCacheUtils.hashKeyForDisk(key);
                com.tencent.qpaint.util.diskcache.DiskCacheSnapshot snapshot = null;
                OutputStream out = null;
                // Write errors are swallowed, and the bitmap then stays in memory only.
                try {
                    snapshot = diskCache.get(cacheKey);
                    // An existing disk entry is kept and not overwritten; only the memory copy is
                    // replaced.
                    if (snapshot == null) {
                        com.tencent.qpaint.util.diskcache.DiskCacheEditor editor = diskCache.edit(cacheKey);
                        if (editor != null) {
                            out = editor.newOutputStream(0);
                            data.getBitmap().compress(
                                    config.compressFormat,
                                    config.quality, out);
                            out.close();
                            editor.commit();
                        }
                    } else {
                        snapshot.getInputStream(0).close();
                    }
                } catch (final IOException e) {
                } catch (Exception e) {
                } finally {
                    try {
                        if (snapshot != null) {
                            snapshot.close();
                        }
                        if (out != null)
                            out.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
    }

    public Bitmap readFromDisk(String key) {
        String cacheKey = com.tencent.qpaint.util.diskcache.DiskCacheUtils.hashKeyForDisk(key);
        Bitmap bitmap = null;
        // With initOnCreate false, initDiskCache has to be called, or this waits forever.
        // Interrupts are ignored and the wait resumes.
        synchronized (lock) {
            // Wait for the disk cache to finish initializing
            while (initializing) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                }
            }
            if (diskCache != null) {
                com.tencent.qpaint.util.diskcache.DiskCacheSnapshot snapshot = null;
                InputStream in = null;
                try {
                    snapshot = diskCache.get(cacheKey);
                    if (snapshot != null) {
                        in = snapshot.getInputStream(0);
                        if (in != null) {
                            // Requires snapshot streams to be FileInputStreams to get a
                            // descriptor. Whether the key ends in .webp is passed to the decoder
                            // as a flag.
                            bitmap = com.tencent.qpaint.util.ImageUtils
                                    .decodeFileDescriptorScaled(
                                            ((FileInputStream) in).getFD(),
                                            Integer.MAX_VALUE,
                                            Integer.MAX_VALUE,
                                            key.toLowerCase().endsWith(
                                                    ".webp"));
                        }
                    }
                } catch (final IOException e) {
                } finally {
                    if (snapshot != null) {
                        snapshot.close();
                    }
                    if (in != null) {
                        try {
                            in.close();
                        } catch (java.io.IOException e) {
                        }
                    }
                }
            }
            return bitmap;
        }
    }

    public void clearCache() {
        if (memoryCache != null) {
            memoryCache.evictAll();
        }
        synchronized (lock) {
            if (diskCache != null && !diskCache.isClosed()) {
                initializing = true;
                try {
                    // Deletes the files, then opens an empty cache again through initDiskCache.
                    diskCache.delete();
                } catch (IOException e) {
                }
                diskCache = null;
                initDiskCache();
            }
        }
    }

    public void clearMemory() {
        if (memoryCache != null) {
            memoryCache.evictAll();
        }
    }

    public void flushDisk() {
        synchronized (lock) {
            if (diskCache != null) {
                try {
                    diskCache.flush();
                } catch (IOException e) {
                }
            }
        }
    }

    public void closeDisk() {
        synchronized (lock) {
            if (diskCache != null) {
                try {
                    if (!diskCache.isClosed()) {
                        diskCache.close();
                        // Nulled only after a successful close; a failing close leaves the old
                        // reference in place.
                        diskCache = null;
                    }
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Get the size in bytes of a bitmap.
     *
     * @param value
     * @return size in bytes
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static int getBitmapSize(BitmapDrawable value) {
        // Returns bytes; MemoryCache divides the result by 1024.
        Bitmap bitmap = value.getBitmap();

        // From KitKat onward use getAllocationByteCount() as allocated bytes
        // can potentially be
        // larger than bitmap byte count.
        if (SystemUtils.isSdkAtLeast19()) {
            return bitmap.getAllocationByteCount();
        }

        if (SystemUtils.isSdkAtLeast12()) {
            return bitmap.getByteCount();
        }

        // Pre HC-MR1
        return bitmap.getRowBytes() * bitmap.getHeight();
    }
}
