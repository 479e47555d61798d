/*
 * Parcelable creator that rebuilds PoiData from four doubles and allocates typed arrays.
 */
package com.tencent.qpaint.browser;

import android.os.Parcel;
import android.os.Parcelable;

final class PoiDataCreator implements Parcelable.Creator {
	
	public PoiData createPoiData(Parcel source) {
		// Parcel values come back in the order they were written, so this read order (longitude,
		// latitude, altitude, speed) must match the writer's order.
		double longitude = source.readDouble();
		double latitude = source.readDouble();
		double alt = source.readDouble();
		double speed = source.readDouble();
		return new PoiData(longitude, latitude, alt, speed);
	}

	public PoiData[] newPoiDataArray(int size) {
		return new PoiData[size];
	}

	@Override
	public Object createFromParcel(Parcel source) {
		return createPoiData(source);
	}

	@Override
	public Object[] newArray(int size) {
		return newPoiDataArray(size);
	}
}
