/*
 * Dismiss listener that keeps its owning activity but does nothing when a dialog closes.
 */
package com.tencent.qpaint.browser;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnDismissListener {
	final BrowserActivity owner;
	
	DialogDismissListener(BrowserActivity owner) {
		this.owner = owner;
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
	}
}
