/*
 * Routes button clicks in the browser to BrowserActivity. The select button toggles its photo in
 * the owner's selection, and the switch button changes the photo layout.
 */
package com.tencent.qpaint.browser;

import android.view.View;

import com.tencent.qpaint.R;

class PreviewSelectClickListener implements View.OnClickListener {
	final BrowserActivity owner;
	
	PreviewSelectClickListener(BrowserActivity owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(View view) {
		// The button's tag holds its PicFileStruct. The selected look changes only if the owner
		// accepts the add or the remove.
		switch(view.getId()) {
		case R.id.image_selected_button:
			PicFileStruct item = (PicFileStruct) view.getTag();
			if(!owner.isSelected(item)) {
				if(owner.addSelectedAndUpdate(item)) {
					view.setSelected(true);
				}
			} else {
				if(owner.removeSelectedAndUpdate(item)) {
					view.setSelected(false);
				}
			}
			break;
			
		// Clicks on any other view id do nothing.
		case R.id.switch_btn:
			owner.onSwitchClick();
			break;
		}
	}
}
