/*
 * Holds one album's fields and carries them across a Parcel. The Parcel constructor reads the six
 * fields in exactly the order writeToParcel writes them, so the two must change together. Equality
 * and hashing use only the id, so two entries for the same bucket with different counts or covers
 * are equal.
 */
package com.tencent.qpaint.browser;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One album (media store bucket): its id and name, how many photos it holds, and its cover, the
 * newest photo, whose modification time orders the albums.
 */
public class BucketInfo implements Parcelable {
    /**
     * Used by the platform to rebuild BucketInfo objects, singly or in arrays, from a Parcel.
     */
    public static final Creator CREATOR = new BucketInfoCreator();

    private String id;
    private String name;
    private long count;
    private String coverPath;
    private long coverId;
    private long timestamp;

    /**
     * count, cover and timestamp start at 0 or null until the setters fill them.
     */
    public BucketInfo(String id, String name) {
        this.id = id;
        this.name = name;
    }

    BucketInfo(Parcel in) {
        id = in.readString();
        name = in.readString();
        count = in.readLong();
        coverPath = in.readString();
        coverId = in.readLong();
        timestamp = in.readLong();
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public long getCount() {
        return count;
    }

    public void setPhotoCount(long count) {
        this.count = count;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public long getCoverId() {
        return coverId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * The cover path and its timestamp are always set together, so the ordering time always
     * belongs to the cover shown.
     */
    public void setCoverImage(String path, long timestamp) {
        this.coverPath = path;
        this.timestamp = timestamp;
    }

    public void setCoverImageId(long id) {
        this.coverId = id;
    }

    @Override
    public boolean equals(Object o) {
        // Both equals and hashCode need a non-null id.
        return o instanceof BucketInfo && id.equals(((BucketInfo) o).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeString(name);
        out.writeLong(count);
        out.writeString(coverPath);
        out.writeLong(coverId);
        out.writeLong(timestamp);
    }
}
