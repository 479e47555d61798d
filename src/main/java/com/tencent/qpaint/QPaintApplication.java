/*
 * Application entry point that stores the app context, starts crash reporting and initializes the
 * memory cache manager in every process. It posts AppInitTask only in the main process. Low-memory
 * signals are forwarded to the TrimCallback set through setCallback, if one is set.
 */
package com.tencent.qpaint;

import android.app.Application;

import com.tencent.feedback.eup.CrashReport;
import com.tencent.qpaint.browser.MemoryCacheManager;
import com.tencent.qpaint.browser.TrimCallback;
import com.tencent.qpaint.util.AppContextHolder;
import com.tencent.qpaint.util.SystemUtils;

public class QPaintApplication extends Application {
    private TrimCallback browserCallback;

    @Override
    public void onCreate() {
        super.onCreate();
        AppContextHolder.setAppContext(this);
        CrashReport.initCrashReport(this);
        MemoryCacheManager.getInstance().initialize();

        if (SystemUtils.isMainProcess()) {
            MemoryCacheManager.getInstance().post(new AppInitTask(this));
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Holds at most one callback; each setCallback call replaces it, and a null callback makes
        // low-memory events a no-op here.
        if (browserCallback != null) {
            browserCallback.onTrimRequested();
        }
    }

    public void setCallback(TrimCallback callback) {
        browserCallback = callback;
    }
}
