/*
 * First-in, first-out queue of TimedEntry items: offer builds one from a time and titles it via
 * Util.createTitle, and take removes the oldest or returns null when empty.
 */
package com.tencent.camerasdk;

import com.tencent.camerasdk.util.Util;

import java.util.Vector;

public class EntryQueue {

    private Vector<TimedEntry> items = new Vector<TimedEntry>();

    public TimedEntry take() {
        synchronized (items) {
            return items.isEmpty() ? null : (TimedEntry) items.remove(0);
        }
    }

    public void offer(long date) {
        TimedEntry e = new TimedEntry();
        e.text = Util.createTitle(date);
        e.timestamp = date;
        items.add(e);
    }

}
