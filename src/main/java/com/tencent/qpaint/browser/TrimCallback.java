/*
 * Single-method hook; LowMemoryCallback answers it with the harshest trim level, 6.
 */
package com.tencent.qpaint.browser;

public interface TrimCallback {
	void onTrimRequested();
}
