/*
 * Exercises the bitmap caches that MemoryCacheManager holds as a singleton. Loads are asynchronous
 * and end with the drawable set on an ImageView, which shown waits for. The tests cover memory
 * hits, reloads from the disk cache after the source file is deleted, downscaled thumbnail
 * requests, a critical memory trim, and a disk read on a freshly cleared ImageCache.
 */
package com.tencent.qpaint.imagecache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.tencent.qpaint.TestPhotos;
import com.tencent.qpaint.browser.MemoryCacheManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageCacheTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static Bitmap shown(ImageView view) throws Exception {
        // The drawable arrives through the main looper, so the looper is pumped until it is set;
        // the cache must set a BitmapDrawable.
        TestPhotos.await(() -> view.getDrawable() != null);
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void materialCacheLoadsAPhotoAndKeepsItOnDisk() throws Exception {
        File photo = TestPhotos.write(context.getCacheDir(), "material.png", 400, 300, 0xffff0000, 0);
        ImageView view = new ImageView(context);
        MemoryCacheManager.getInstance().getMaterialCache().loadImage(photo.getPath(), view);
        Bitmap bitmap = shown(view);
        // The loaded bitmap may be scaled down, but its width must stay between 150 and 400 of the
        // source's 400.
        assertTrue(bitmap.getWidth() <= 400 && bitmap.getWidth() >= 150);
        assertEquals(0xffff0000, bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2));

        // With memory cleared and the photo gone, it can only come from the disk cache.
        MemoryCacheManager.getInstance().getMaterialCache().clearMemory();
        // Deleting must succeed, or the second load could still read the file.
        assertTrue(photo.delete());
        ImageView again = new ImageView(context);
        MemoryCacheManager.getInstance().getMaterialCache().loadImage(photo.getPath(), again);
        assertEquals(0xffff0000, shown(again).getPixel(10, 10));
    }

    @Test
    public void pictureCacheLoadsAThumbnailByRequest() throws Exception {
        File photo = TestPhotos.write(context.getCacheDir(), "picture.png", 600, 600, 0xff0000ff, 0);
        ImageView view = new ImageView(context);
        MemoryCacheManager.getInstance().getPictureCache().loadImage(new ImageLoadRequest(photo.getPath(), 1), view);
        Bitmap bitmap = shown(view);
        // A width under 600 shows that the request produced a smaller thumbnail.
        assertTrue(bitmap.getWidth() < 600);
        assertEquals(0xff0000ff, bitmap.getPixel(5, 5));
    }

    @Test
    public void aCriticalTrimEmptiesTheMemoryCaches() throws Exception {
        File photo = TestPhotos.write(context.getCacheDir(), "trim.png", 200, 200, 0xff00ff00, 0);
        BitmapMemoryCache cache = MemoryCacheManager.getInstance().getMaterialCache();
        ImageView view = new ImageView(context);
        cache.loadImage(photo.getPath(), view);
        shown(view);
        ImageView fromMemory = new ImageView(context);
        cache.loadImage(photo.getPath(), fromMemory);
        // Checked with no wait: a memory hit sets the drawable during the loadImage call itself.
        assertNotNull(fromMemory.getDrawable());

        RuntimeEnvironment.getApplication().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL);
        ImageView afterTrim = new ImageView(context);
        // Each round clears the view and loads again. An empty view right after loadImage means
        // memory no longer held the bitmap, and retrying allows for a trim that takes effect only
        // after looper work.
        TestPhotos.await(() -> {
            afterTrim.setImageDrawable(null);
            cache.loadImage(photo.getPath(), afterTrim);
            return afterTrim.getDrawable() == null;
        });
        assertNull(afterTrim.getDrawable());
    }

    @Test
    public void aClearedCacheWithoutDiskStillAnswersReads() throws Exception {
        // A separate ImageCache built from its own config, not the manager's.
        ImageCache cache = ImageCache.create(new ImageCacheConfig(context));
        cache.initDiskCache();
        // The read runs on its own thread with a two-second limit, so a read that blocked forever
        // fails with a TimeoutException instead of hanging; null means nothing was found.
        cache.clearCache();
        // A read waits until the disk cache is ready; here there is none to wait for.
        assertNull(Executors.newSingleThreadExecutor().submit(() -> cache.readFromDisk("photo.png"))
                .get(2, TimeUnit.SECONDS));
    }
}
