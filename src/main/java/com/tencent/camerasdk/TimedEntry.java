/*
 * Mutable pair of a title and its timestamp, filled by EntryQueue.offer.
 */
package com.tencent.camerasdk;

public class TimedEntry {

    public String text;
    public long timestamp;

}
