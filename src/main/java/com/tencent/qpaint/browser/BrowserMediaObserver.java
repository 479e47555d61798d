/*
 * Raises the owning BrowserActivity's mediaChanged flag when the media store's images change. The
 * handler given to the constructor picks the thread that onChange runs on.
 */
package com.tencent.qpaint.browser;

import android.database.ContentObserver;
import android.os.Handler;

class BrowserMediaObserver extends ContentObserver {
	final BrowserActivity owner;
	
	public BrowserMediaObserver(BrowserActivity owner, Handler handler) {
		super(handler);
		this.owner = owner;
	}
	
	/**
	 * Only raises mediaChanged. selfChange is ignored and nothing is reloaded here.
	 */
	@Override
	public void onChange(boolean selfChange) {
		owner.mediaChanged = true;
	}
}
