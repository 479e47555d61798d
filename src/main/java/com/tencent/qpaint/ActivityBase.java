/*
 * Tracks whether the app is in the foreground through a static flag that every subclass shares.
 * When a subclass resumes while the flag is false, the flag is set and a "LaunchApp" call with
 * type "2" goes to a.a. When a subclass stops, the flag is cleared only if SystemUtils reports
 * that the app is no longer in the foreground.
 */
package com.tencent.qpaint;

import android.app.Activity;

import com.tencent.beacon.f.a;
import com.tencent.qpaint.util.Logger;
import com.tencent.qpaint.util.SystemUtils;

import java.util.HashMap;

public abstract class ActivityBase extends Activity {
    private final String logTag = "ActivityBase_" + this.getClass().getSimpleName();
    protected static volatile boolean initialized = false;
    protected static volatile boolean appInForeground = false;

    @Override
    protected void onResume() {
        super.onResume();
        Logger.v(logTag, "onResume() - " + this);
        // The flag is static, so moving from one of the app's activities to another keeps it true,
        // and only the first resume after the app was backgrounded reaches this branch.
        if (!appInForeground) {
            Logger.v(logTag, "isAppOnForeground, app from background to foreground");
            appInForeground = true;

            HashMap<String, String> map = new HashMap<String, String>();
            map.put("type", "2");
            a.a("LaunchApp", true, -1L, -1L, map, false, false);
            Logger.d(logTag, "Beacon: Launch from bg(2)");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.v(logTag, "onStop() - " + this);
        if (appInForeground) {
            // Another activity of the app may already be visible when this one stops, so the
            // system check decides whether the app really left the foreground.
            if (!SystemUtils.isAppInForeground()) {
                appInForeground = false;
            }
        }
    }

}
