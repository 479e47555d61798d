/*
 * Does cache trimming on the manager's handler thread. Message 1 trims both the picture cache and
 * the material cache with trimMemory(50), message 2 clears both, and every other code is ignored.
 * Each cache is touched under the same static lock its getter holds, so a cache cannot be trimmed
 * while it is still being built.
 */
package com.tencent.qpaint.browser;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 内存缓存管理器的消息处理器，根据回收级别释放缓存。
 */
class CacheHandler extends Handler {
	final MemoryCacheManager owner;
	public CacheHandler(MemoryCacheManager owner, Looper looper) {
		super(looper);
		this.owner = owner;
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
        case 1:
        	synchronized(MemoryCacheManager.pictureLock) {
                // Caches are created lazily on first get, so they may still be null here.
                if (owner.pictureCache != null) {
                    owner.pictureCache.trimMemory(50);
                }
            }

            synchronized(MemoryCacheManager.cacheLock) {
                if (owner.materialCache != null) {
                    owner.materialCache.trimMemory(50);
                }
            }
            break;
        case 2:
        	synchronized(MemoryCacheManager.pictureLock) {
                if (owner.pictureCache != null) {
                    owner.pictureCache.clearMemory();
                }
            }

            synchronized(MemoryCacheManager.cacheLock) {
                if (owner.materialCache != null) {
                    owner.materialCache.clearMemory();
                }
            }
        	break;
        default:
            break;
		}
	}
}
