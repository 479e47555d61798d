/*
 * Reads the channel lazily under the instance's lock, so concurrent first calls read the manifest
 * only once.
 */
package com.tencent.qpaint.util;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * The channel the app was distributed through, read once from the manifest's meta-data "CHANNEL".
 */
public class ChannelInfo {
    private static final ChannelInfo INSTANCE = new ChannelInfo();
    private String channel;

    public static ChannelInfo getInstance() {
        return INSTANCE;
    }

    public synchronized String getChannel() {
        // A missing entry leaves channel null, so later calls look it up again.
        if (channel == null) {
            try {
                ApplicationInfo info = AppContextHolder.getAppContext().getPackageManager().getApplicationInfo(
                        AppContextHolder.getAppContext().getPackageName(), PackageManager.GET_META_DATA);
                channel = info.metaData == null ? null : info.metaData.getString("CHANNEL");
            } catch (PackageManager.NameNotFoundException e) {
                // If the package lookup fails, the error is logged and null is returned.
                Logger.error(e);
            }
        }
        return channel;
    }
}
