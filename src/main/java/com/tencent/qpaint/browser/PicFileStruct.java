/*
 * Parcelable description of one image file on disk. The path constructor reads the name, size and
 * modification time from the file system and rejects paths that do not name an existing
 * non-directory file; fromPath turns that rejection into null. Equality and hashing use path, file
 * name, title, size and modification time, but not media id or location. Parcel writing and
 * reading use one fixed field order, with an int flag before the optional location.
 */
package com.tencent.qpaint.browser;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;

public class PicFileStruct implements Parcelable {
    private static final String TAG = PicFileStruct.class.getSimpleName();

    public PicFileStruct() {
    }

    public PicFileStruct(String path) throws BrowserException {
        // strip the scheme of a file Uri, e.g. file:///mnt/sdcard/folder/file.jpg
        if (!TextUtils.isEmpty(path) && path.startsWith("file:///")) {
            path = path.replaceFirst("file://", "");
        }
        File file = new File(path);
        if (file.exists() && !file.isDirectory()) {
            // The stored path is absolute, so a relative input is resolved against the working
            // directory.
            this.path = file.getAbsolutePath();
            this.fileName = file.getName();
            this.size = file.length();
            // File.lastModified gives milliseconds, unlike the media store's seconds.
            this.lastModified = file.lastModified();
        } else {
            throw new BrowserException("image file not exist!");
        }
    }

    protected String path;
    protected String fileName;
    protected long size;
    protected long lastModified;
    protected CharSequence title;
    protected long dateTaken;
    protected HashMap extras;
    protected PoiData poiData;
    private long mediaId;

    /**
     * The parcel framework looks up this static field by name to rebuild instances.
     */
    public static final Creator CREATOR = new PicFileCreator();

    protected PicFileStruct(Parcel parcel) {
        readFromParcel(parcel);
    }

    /**
     * Null-safe comparison, field by field, where two nulls count as equal.
     */
    private boolean isSameFile(PicFileStruct bmp) {
        if ((this.path == bmp.path || (this.path != null && this.path.equals(bmp.path)))
                && (this.fileName == bmp.fileName || (this.fileName != null && this.fileName
                        .equals(bmp.fileName))) &&
                (this.title == bmp.title || (this.title != null && this.title.equals(bmp.title)))
                && this.size == bmp.size &&
                this.lastModified == bmp.lastModified) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns null for a null or empty path and for any exception from the constructor, such as a
     * missing file or a directory.
     */
    public static PicFileStruct fromPath(String path) {
        PicFileStruct bmp = null;
        if (path != null && path.length() != 0) {
            try {
                bmp = new PicFileStruct(path);
            } catch (Exception e) {
            }
        }
        return bmp;
    }

    public String getPath() {
        return path;
    }

    public void setMediaId(long id) {
        mediaId = id;
    }

    /**
     * The read order must match writeToParcel exactly; a mismatch shifts every later field.
     */
    protected void readFromParcel(Parcel parcel) {
        mediaId = parcel.readLong();
        path = parcel.readString();
        fileName = parcel.readString();
        size = parcel.readLong();
        lastModified = parcel.readLong();
        title = parcel.readString();
        dateTaken = parcel.readLong();
        extras = parcel.readHashMap(this.getClass().getClassLoader());
        if (parcel.readInt() != 0) {
            poiData = new PoiData(parcel);
        }
    }

    public void setPoiData(PoiData data) {
        poiData = data;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public PoiData getPoiData() {
        return poiData;
    }

    public long getLastModified() {
        return lastModified;
    }

    public long getMediaId() {
        return mediaId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || !(o instanceof PicFileStruct))
            return false;

        return isSameFile((PicFileStruct) o);
    }

    /**
     * Combines the same five fields that equals compares, so equal objects hash alike; each long
     * is folded into an int by xoring its two halves.
     */
    @Override
    public int hashCode() {
        int hash = 17;

        hash = hash * 31 + (path == null ? 0 : path.hashCode());
        hash = hash * 31 + (fileName == null ? 0 : fileName.hashCode());
        hash = hash * 31 + (title == null ? 0 : title.hashCode());

        hash = hash * 31 + (int) (size ^ (size >>> 32));
        hash = hash * 31 + (int) (lastModified ^ (lastModified >>> 32));

        return hash;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeLong(mediaId);
        parcel.writeString(path);
        parcel.writeString(fileName);
        parcel.writeLong(size);
        parcel.writeLong(lastModified);
        // The title is written as a plain string, so a styled CharSequence comes back without
        // styling.
        parcel.writeString(title == null ? null : title.toString());
        parcel.writeLong(dateTaken);
        parcel.writeMap(extras);
        // The int flag tells readFromParcel whether location data follows.
        if (poiData != null) {
            parcel.writeInt(1);
            poiData.writeToParcel(parcel, flags);
        } else {
            parcel.writeInt(0);
        }
    }
}
