/*
 * Carries a photo's position through a Parcel. writeToParcel writes the four doubles in field
 * order, and the Parcel constructor reads them back through the main constructor in that same
 * order.
 */
package com.tencent.qpaint.browser;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Where a photo was taken, in degrees, with altitude and speed.
 */
public class PoiData implements Parcelable {
    public static final Creator CREATOR = new PoiDataCreator();

    public double longitude;
    public double latitude;
    public double altitude;
    public double speed;

    /**
     * Takes longitude before latitude, so positional callers must keep that order.
     */
    public PoiData(double longitude, double latitude, double altitude, double speed) {
        this.longitude = longitude;
        this.latitude = latitude;
        this.altitude = altitude;
        this.speed = speed;
    }

    /**
     * Reads what writeToParcel wrote, in PoiDataCreator's order.
     */
    public PoiData(Parcel in) {
        // Java evaluates arguments left to right, so the four reads fill longitude, latitude,
        // altitude and speed in turn.
        this(in.readDouble(), in.readDouble(), in.readDouble(), in.readDouble());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeDouble(longitude);
        out.writeDouble(latitude);
        out.writeDouble(altitude);
        out.writeDouble(speed);
    }
}
