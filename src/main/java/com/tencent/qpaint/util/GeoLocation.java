/*
 * A mutable pair of public fields, with no checks on range.
 */
package com.tencent.qpaint.util;

/**
 * Where a picture was taken, in degrees.
 */
public class GeoLocation {
    public double latitude;
    public double longitude;
}
