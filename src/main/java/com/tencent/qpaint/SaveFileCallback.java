package com.tencent.qpaint;

import android.net.Uri;
import android.widget.Toast;

import com.tencent.qpaint.util.NetworkUtils;
import com.tencent.qpaint.util.ResultCallback;
import com.tencent.qpaint.util.SystemUtils;

/**
 * Callback that shares the saved image to the app with the given package,
 * or offers to download that app when it is not installed.
 */
class SaveFileCallback implements ResultCallback {

    final QPaintView view;
    /**
     * Checked as an installed package name and passed as the share target.
     */
    final String path;
    final String shareName;
    final int format;

    SaveFileCallback(QPaintView view, String path, String shareName, int format) {
        this.view = view;
        this.path = path;
        this.shareName = shareName;
        this.format = format;
    }

    /**
     * No dialog is shown here, so onSaveResult has nothing to dismiss.
     */
    @Override
    public void onSaveStart() {
        // Do nothing
    }

    @Override
    public void onSaveResult(String shareImagePath, Uri shareImageUri, int result) {
        if (result == 1) {
            // Without that package, a download dialog for shareName is offered instead of sharing.
            if (!SystemUtils.isPackageInstalled(view.context, path)) {
                NetworkUtils.showDownloadDialog(shareName, view.context, format);
            } else {
                NetworkUtils.shareImage(path, shareImagePath, view.context);
            }
        } else {
            // Show a message on error
            Toast.makeText(view.context,
                    view.getResources().getString(R.string.toast_save_fail), Toast.LENGTH_LONG).show();
        }
        System.gc();
    }
}
