/*
 * init must run before loadImage, because imageCache is null until then. Work runs on one
 * background thread in the order it is queued: init's disk setup first, then each load, which
 * reads the disk cache, decodes on a miss and stores the drawable in memory. The result is posted
 * to the main looper. requests links each view to the path it last asked for, so a late result for
 * an older path is dropped.
 */
package com.tencent.qpaint.imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;

import com.tencent.qpaint.common.CacheableBitmapDrawable;
import com.tencent.qpaint.util.ImageUtils;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads image files into views through an ImageCache: from memory at once, else off the UI thread
 * from the disk cache or by decoding the file at the size given.
 */
public class BitmapMemoryCache {
    final Context context;
    /**
     * width and height are not final so that PictureCache.setCapacity can change them. The loading
     * thread reads them when it decodes.
     */
    int width;
    int height;
    private ImageCache imageCache;
    /**
     * A single thread runs tasks in submission order and decodes one image at a time.
     */
    private final ExecutorService loader = Executors.newSingleThreadExecutor();
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * The path each view waits for, so a recycled view shows only its latest request.
     */
    private final Map<ImageView, String> requests = new WeakHashMap<>();

    public BitmapMemoryCache(Context context, int width, int height) {
        this.context = context;
        this.width = width;
        this.height = height;
    }

    public BitmapMemoryCache(Context context, int size) {
        this(context, size, size);
    }

    /**
     * With a FragmentManager the cache is retained across configuration changes. The disk cache
     * is opened, and emptied when config.clearOnInit is set, on the loading thread before any load.
     */
    public void init(FragmentManager fragmentManager, final ImageCacheConfig config) {
        // Without a FragmentManager, each init creates a new cache.
        imageCache = fragmentManager == null ? ImageCache.create(config)
                : ImageCache.getInstance(fragmentManager, config);
        loader.execute(new Runnable() {
            @Override
            public void run() {
                imageCache.initDiskCache();
                if (config.clearOnInit) {
                    imageCache.clearCache();
                }
            }
        });
    }

    public void loadImage(final String path, final ImageView view) {
        CacheableBitmapDrawable cached = (CacheableBitmapDrawable) imageCache.getDrawable(path);
        // The path is recorded before the memory check. A memory hit therefore also overrides any
        // load still pending for an earlier path on this view.
        requests.put(view, path);
        if (cached != null) {
            view.setImageDrawable(cached);
            return;
        }
        loader.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = imageCache.readFromDisk(path);
                if (bitmap == null) {
                    // A file missing from the disk cache is decoded from its own path at the
                    // current width and height.
                    bitmap = ImageUtils.decodeFileScaled(path, width, height, imageCache);
                }
                if (bitmap == null) {
                    // If the file cannot be decoded, the view keeps whatever it showed before.
                    return;
                }
                final CacheableBitmapDrawable drawable = new CacheableBitmapDrawable(context.getResources(), bitmap);
                // The result is cached even if the view has since moved on, so a later request for
                // this path is a memory hit.
                imageCache.put(path, drawable);
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Example: a view asks for A and then B, and A's decode finishes last.
                        // requests.get(view) is B, so A is not shown.
                        if (path.equals(requests.get(view))) {
                            view.setImageDrawable(drawable);
                        }
                    }
                });
            }
        });
    }

    /**
     * Shrinks the memory cache's contents to percent of its maximum.
     */
    public void trimMemory(int percent) {
        imageCache.setMemoryPercent(percent);
    }

    public void clearMemory() {
        // Only the memory cache is emptied; the disk cache is left as it is.
        imageCache.clearMemory();
    }
}
