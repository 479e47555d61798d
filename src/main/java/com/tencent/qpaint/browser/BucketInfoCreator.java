/*
 * Rebuilds BucketInfo objects from a parcel and allocates typed arrays for them, as the
 * Parcelable.Creator contract needs. The untyped interface methods delegate to the typed ones.
 */
package com.tencent.qpaint.browser;

import android.os.Parcel;
import android.os.Parcelable;

final class BucketInfoCreator implements Parcelable.Creator {
    public BucketInfo createBucketInfo(Parcel in) {
        return new BucketInfo(in);
    }

    public BucketInfo[] newBucketInfoArray(int size) {
        return new BucketInfo[size];
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        return this.createBucketInfo(parcel);
    }

    @Override
    public Object[] newArray(int size) {
        return this.newBucketInfoArray(size);
    }
}
