/*
 * On a boot-completed broadcast, starts the ImageDbChangeListener service unless the
 * "screenshot_monitor" default preference is false; a missing preference counts as true, and other
 * actions are ignored.
 */
package com.tencent.qpaint;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

public class ServiceManager extends BroadcastReceiver {
    public static String TAG = "ServiceManager";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Intent service = new Intent();
        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("screenshot_monitor", true)) {
            if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
                service.setClass(context, ImageDbChangeListener.class);
                context.startService(service);
            }
        }
    }
}
