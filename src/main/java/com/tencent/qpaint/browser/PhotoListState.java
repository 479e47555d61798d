/*
 * Plain holder that pairs a photo list with a position in it; both fields are public and mutable.
 */
package com.tencent.qpaint.browser;

import java.util.ArrayList;

public class PhotoListState {
	public ArrayList photos;
	public int index;
	
	public PhotoListState(ArrayList photos, int index) {
		this.photos = photos;
		this.index = index;
	}
}
