/*
 * A click on the preview popup hides it and opens the picture it is showing. Nothing happens while
 * viewBigPopWindow is null.
 */
package com.tencent.qpaint.browser;

import android.view.View;

class PreviewClickListener implements View.OnClickListener {
	final BrowserActivity owner;
	
	PreviewClickListener(BrowserActivity owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(View v) {
		if(owner.viewBigPopWindow != null) {
			owner.hideViewBigPopWindow();
			owner.openPicture(owner.viewBigPopWindow.getCurrentPic());
		}
	}
}
