/*
 * Maps Android onTrimMemory levels to this app's 0-6 trim scale. For each known level it posts
 * that number to the manager's handler and also calls dispatchTrim on the registered listeners
 * with it. Configuration changes, onLowMemory and unlisted levels do nothing.
 */
package com.tencent.qpaint.browser;

import android.annotation.TargetApi;
import android.content.ComponentCallbacks2;
import android.content.res.Configuration;

/**
 * API 14中新增的onTrimMemory回调的监听器，根据系统的内存级别通知释放缓存。
 */
@TargetApi(14)
class ComponentTrimListener implements ComponentCallbacks2 {
	final MemoryCacheManager owner;
	
	ComponentTrimListener(MemoryCacheManager owner) {
		this.owner = owner;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	}

	@Override
	public void onLowMemory() {
	}

	@Override
	public void onTrimMemory(int level) {
		/*
		 * TRIM_MEMORY_RUNNING_MODERATE：表示剩余内存开始有点紧张，当前进程依然在运行中，但系统开始清理内存了；
		 * TRIM_MEMORY_RUNNING_LOW：表示剩余内存已经很紧张了，当前进程依然在运行中，但系统为了保持当前进程平滑运行已经开始杀死
		 	其它进程以尽快获取更多内存了；
		 * TRIM_MEMORY_RUNNING_CRITICAL：表示剩余内存到了一个临界值了，当前进程依然在运行中，但这个状态非常糟，系统随时会杀死
		 	其它进程以获取内存；
		 */
		//按内存级别从低到高发送0-6的回收消息，并通知各监听者
		
		switch (level) {
		// The cases are not in numeric order. The mapping is RUNNING_MODERATE to 0, RUNNING_LOW to
		// 1, RUNNING_CRITICAL to 2, UI_HIDDEN to 3, BACKGROUND to 4, MODERATE to 5 and COMPLETE to
		// 6. CacheHandler acts only on 1 and 2, so only RUNNING_LOW and RUNNING_CRITICAL shrink
		// the caches directly; the other levels reach only the listeners.
		case TRIM_MEMORY_BACKGROUND:    // 40
			owner.handler.sendEmptyMessage(4);
			owner.dispatchTrim(4);
			break;
		case TRIM_MEMORY_COMPLETE:    // 80
			owner.handler.sendEmptyMessage(6);
			owner.dispatchTrim(6);
			break;
		case TRIM_MEMORY_MODERATE:    // 60
			owner.handler.sendEmptyMessage(5);
			owner.dispatchTrim(5);
			break;
		case TRIM_MEMORY_RUNNING_CRITICAL:    // 15
			owner.handler.sendEmptyMessage(2);
			owner.dispatchTrim(2);
			break;
		case TRIM_MEMORY_RUNNING_LOW:    // 10
			owner.handler.sendEmptyMessage(1);
			owner.dispatchTrim(1);
			break;
		case TRIM_MEMORY_RUNNING_MODERATE:    // 5
			owner.handler.sendEmptyMessage(0);
			owner.dispatchTrim(0);
			break;
		case TRIM_MEMORY_UI_HIDDEN:    // 20
			owner.handler.sendEmptyMessage(3);
			owner.dispatchTrim(3);
			break;
		}
	}

}
