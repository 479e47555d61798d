/*
 * Runnable that, when run, has SystemUtils set up the app's storage directory.
 */
package com.tencent.qpaint;

import com.tencent.qpaint.util.SystemUtils;

class AppInitTask implements Runnable {
    final QPaintApplication app;
    AppInitTask(QPaintApplication app) {
        this.app = app;
    }
    @Override
    public void run() {
        SystemUtils.initStorageDir();
    }
}
