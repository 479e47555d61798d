/*
 * Runs the QQ share on its own thread, passing the callback's activity and prepared params to
 * QQAuthManager with a ShareQQListener for errors.
 */
package com.tencent.qpaint;

import android.os.Bundle;

import com.tencent.qpaint.auth.QQAuthManager;

/**
 * QQ share thread
 */
class ShareQQThread extends Thread {

    final ShareQQCallback owner;
    final Bundle params;

    ShareQQThread(ShareQQCallback owner, Bundle params) {
        this.owner = owner;
        this.params = params;
    }

    @Override
    public void run() {
        QQAuthManager.getInstance().shareToQQ(owner.activity, params, new ShareQQListener(this));
    }
}
