/*
 * Keeps one static Context; getAppContext returns null until setAppContext has been called.
 */
package com.tencent.qpaint.util;

import android.content.Context;

public class AppContextHolder {
	private static Context appContext;

	public static Context getAppContext() {
		return appContext;
	}

	public static void setAppContext(Context context) {
		appContext = context;
	}
}
