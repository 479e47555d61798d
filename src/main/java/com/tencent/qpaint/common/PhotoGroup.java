/*
 * Collects photos in the order add is called, so getFirst and getLast return the first and last
 * added. It also holds header data set by whoever builds the groups: the same-day flag, the time
 * text and the place. getRowCount splits the photos into rows of columnCount.
 */
package com.tencent.qpaint.common;

import com.tencent.qpaint.browser.PicFileStruct;
import com.tencent.qpaint.browser.PoiData;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Photos taken close together in time and place, shown under one header in rows of a given
 * number of columns.
 */
public class PhotoGroup {
    private final ArrayList photos = new ArrayList();
    private boolean sameDay;
    /**
     * Starts at 1 so that getRowCount works before setColumnCount is called. It must stay
     * positive, or the division in getRowCount fails.
     */
    private int columnCount = 1;
    private PoiData poiData;
    private String timeText;

    public void add(PicFileStruct photo) {
        photos.add(photo);
    }

    /**
     * The group's own list, not a copy.
     */
    public ArrayList getPhotos() {
        return photos;
    }

    public int getCount() {
        return photos.size();
    }

    /**
     * getFirst and getLast throw IndexOutOfBoundsException on an empty group.
     */
    public PicFileStruct getFirst() {
        return (PicFileStruct) photos.get(0);
    }

    public PicFileStruct getLast() {
        return (PicFileStruct) photos.get(photos.size() - 1);
    }

    public void setSameDay(boolean sameDay) {
        this.sameDay = sameDay;
    }

    public boolean isSameDay() {
        return sameDay;
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    /**
     * Rows of columnCount photos, the last one possibly short.
     */
    public int getRowCount() {
        // Rounds up. Example: 7 photos in 3 columns give (7+2)/3 = 3 rows, and an empty group
        // gives 0.
        return (photos.size() + columnCount - 1) / columnCount;
    }

    public void setPoiData(PoiData poiData) {
        this.poiData = poiData;
    }

    public PoiData getPoiData() {
        return poiData;
    }

    public String getTimeText() {
        return timeText;
    }

    public void setTimeText(String timeText) {
        this.timeText = timeText;
    }

    /**
     * The group's place as latitude and longitude, or null without one.
     */
    public String getGeoText() {
        // Locale.US keeps a dot as the decimal mark. Latitude comes first, though PoiData stores
        // longitude first. Example: 39.90421 and 116.40739 give "39.9042, 116.4074".
        return poiData == null ? null
                : String.format(Locale.US, "%.4f, %.4f", poiData.latitude, poiData.longitude);
    }
}
