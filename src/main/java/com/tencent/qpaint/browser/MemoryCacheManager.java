/*
 * Singleton that owns three lazily built bitmap caches (material, picture and thumbnail) and a
 * handler thread on which trim messages are handled. initialize must run before any trimming: it
 * starts the thread, creates the handler and the listener map, and hooks system memory signals. On
 * SDK 14 and above it uses ComponentCallbacks2; below that it uses the application's callback.
 * Each trim event goes to CacheHandler and is also sent to every TrimListener through
 * dispatchTrim. Each getter holds its own lock, which CacheHandler also takes.
 */
package com.tencent.qpaint.browser;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.tencent.qpaint.QPaintApplication;
import com.tencent.qpaint.imagecache.BitmapMemoryCache;
import com.tencent.qpaint.imagecache.ImageCacheConfig;
import com.tencent.qpaint.imagecache.PictureCache;
import com.tencent.qpaint.util.AppContextHolder;
import com.tencent.qpaint.util.SystemUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 图片内存缓存的单例管理器，提供材质缓存、图片缓存和预览大图缓存，并在系统内存紧张时释放缓存。
 */
public class MemoryCacheManager {
	private static MemoryCacheManager instance;
	
	/**
	 * 获取MemoryCacheManager单例
	 */
	public static MemoryCacheManager getInstance() {
		if(instance == null) {
			synchronized(MemoryCacheManager.class) {
				if(instance == null) {
					synchronized(MemoryCacheManager.class) {
						instance = new MemoryCacheManager();
					}
				}
			}
		}
		return instance;
	}
	
	private HandlerThread handlerThread;
	/**
	 * Null until initialize runs; post checks for this, and the trim callbacks use it directly.
	 */
	Handler handler;
	
	/**
	 * Keys are Strings and values are TrimListeners. The map is created in initialize, so
	 * dispatchTrim does nothing before then.
	 */
	private Map trimListeners;
	
    /**
     * Calls onTrim(level) on each listener in HashMap iteration order, which has no fixed
     * sequence.
     */
    void dispatchTrim(int level) {
        if ((trimListeners == null) || (trimListeners.size() == 0)) {
            return;
        }

        String key = null;
        TrimListener listener = null;
        Iterator it = trimListeners.keySet().iterator();
        while (it.hasNext()) {
            key = (String) it.next();
            listener = (TrimListener) trimListeners.get(key);
            listener.onTrim(level);
        }
    }
    
    /**
     * Guards materialCache both in getMaterialCache and in CacheHandler; pictureLock plays the
     * same role for pictureCache.
     */
    static final Object cacheLock = new Object();
    static final Object pictureLock = new Object();
    
    BitmapMemoryCache materialCache;
    private ComponentTrimListener componentTrimListener;
    
    private TrimCallback trimCallback;
	
	public void post(Runnable r) {
		// The runnable is dropped silently if it is null or if initialize has not run yet.
		if(r != null && handler != null) {
			handler.post(r);
		}
	}
	
	@TargetApi(14)
	public void initialize() {
		handlerThread = new HandlerThread("mT");
		// Trim work posted by the callbacks runs on this dedicated thread, not on the thread that
		// raised it.
		handlerThread.setPriority(Thread.MAX_PRIORITY);
		handlerThread.start();
		
		handler = new CacheHandler(this, handlerThread.getLooper());
		
		trimListeners = new HashMap();
		
		if(SystemUtils.isSdkAtLeast14()) {
			componentTrimListener = new ComponentTrimListener(this);
			// A failed registration is only logged, and system trim callbacks then never arrive.
			try {
				AppContextHolder.getAppContext().registerComponentCallbacks(componentTrimListener);
			} catch(Exception e) {
				e.printStackTrace();
			}
		} else {
			trimCallback = new LowMemoryCallback(this);
			// The cast requires the application context to be a QPaintApplication.
			QPaintApplication app = (QPaintApplication) AppContextHolder.getAppContext();
			app.setCallback(trimCallback);
		}
	}
	
	/**
     * 获取材质图片的内存缓存
     */
	public BitmapMemoryCache getMaterialCache() {
		synchronized(cacheLock) {
			if(materialCache == null) {
				materialCache = new BitmapMemoryCache(AppContextHolder.getAppContext(), 150, 200);
				ImageCacheConfig config = new ImageCacheConfig(AppContextHolder.getAppContext(),
						"material_cache");
				//取可用堆内存的15%，最多10240
				config.memorySize = (int) Math.min(10240.0F,
						(SystemUtils.getFreeHeapSize() >> 10) * 0.15f);
				// A result of zero, for example when less than about 7 KB of heap is free, falls
				// back to 10240.
				if(config.memorySize <= 0) {
					config.memorySize = 10240;
				}
				config.diskCacheEnabled = true;
				config.memoryCacheEnabled = true;
				config.clearOnInit = true;
				materialCache.init(null, config);
			}
			return materialCache;
		}
	}
	
	/**
	 * 获取图片的内存缓存，不使用磁盘缓存
	 */
	public PictureCache getPictureCache() {
		synchronized(pictureLock) {
			if(pictureCache == null) {
				pictureCache = new PictureCache(AppContextHolder.getAppContext());
				ImageCacheConfig config = new ImageCacheConfig(AppContextHolder.getAppContext());
				//取可用堆内存的12%，最多10240
				config.memorySize = (int) Math.min(10240.0F,
						(SystemUtils.getFreeHeapSize() >> 10) * 0.12f);
				if(config.memorySize <= 0) {
					config.memorySize = 10240;
				}
				config.diskCacheEnabled = false;
				config.memoryCacheEnabled = true;
				pictureCache.setCapacity(150);
				pictureCache.init(null, config);
			}
			return pictureCache;
		}
	}
	
	private static final Object sharedLock = new Object();
	private static final Object thumbLock = new Object();
	
	private BitmapMemoryCache thumbCache;
	public BitmapMemoryCache getThumbCache() {
		synchronized(thumbLock) {
			if(thumbCache == null) {
				Context ctx = AppContextHolder.getAppContext();
				// The thumbnail cache is sized from the shorter screen side.
				int min = Math.min(SystemUtils.getScreenWidth(ctx), SystemUtils.getScreenHeight(ctx));
				thumbCache = new BitmapMemoryCache(ctx, min);
				ImageCacheConfig config = new ImageCacheConfig(AppContextHolder.getAppContext());
				//可容纳三张屏幕短边大小的ARGB图片
				config.memorySize = min * min * 4 * 3 / 1024;
				config.diskCacheEnabled = false;
				config.memoryCacheEnabled = true;
				thumbCache.init(null, config);
			}
			
			return thumbCache;
		}
	}
	
	/**
	 * Built in getPictureCache under pictureLock, and read by CacheHandler under the same lock.
	 */
	PictureCache pictureCache;	
}
