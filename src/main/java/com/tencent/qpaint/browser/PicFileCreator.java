/*
 * Parcelable creator that rebuilds a PicFileStruct through its Parcel constructor and allocates
 * typed arrays. The Object overrides only delegate to these typed methods.
 */
package com.tencent.qpaint.browser;

import android.os.Parcel;
import android.os.Parcelable;

final class PicFileCreator implements Parcelable.Creator {
	
	public PicFileStruct createPicFile(Parcel source) {
		return new PicFileStruct(source);
	}
	
	public PicFileStruct[] newPicFileArray(int size) {
		return new PicFileStruct[size];
	}

	@Override
	public Object createFromParcel(Parcel source) {
		return createPicFile(source);
	}

	@Override
	public Object[] newArray(int size) {
		return newPicFileArray(size);
	}
}
