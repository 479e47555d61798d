/*
 * Plain fields that the caller fills. BitmapTask reads saveToFile and callback, and callback must
 * be set.
 */
package com.tencent.qpaint.util;

/**
 * What a BitmapTask does with its picture: saveToFile makes it a new picture of the gallery,
 * otherwise it is a file to share.
 */
public class TaskParams {
    public boolean saveToFile;
    public boolean showProgress;
    public ResultCallback callback;
}
