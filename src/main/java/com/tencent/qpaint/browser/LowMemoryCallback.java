/*
 * Trim hook for SDKs below 14: on request it notifies the listeners and posts the harshest level,
 * 6.
 */
package com.tencent.qpaint.browser;

class LowMemoryCallback implements TrimCallback {
	final MemoryCacheManager owner;
	
	LowMemoryCallback(MemoryCacheManager owner) {
		this.owner = owner;
	}
	
	@Override
	public void onTrimRequested() {
		owner.dispatchTrim(6);
		owner.handler.sendEmptyMessage(6);
	}

}
