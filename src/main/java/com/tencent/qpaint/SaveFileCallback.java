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
    final String packageName;
    final String downloadUrl;
    final int uninstallTextId;

    SaveFileCallback(QPaintView view, String packageName, String downloadUrl, int uninstallTextId) {
        this.view = view;
        this.packageName = packageName;
        this.downloadUrl = downloadUrl;
        this.uninstallTextId = uninstallTextId;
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
            // Without that package, a download dialog for downloadUrl is offered instead of sharing.
            if (!SystemUtils.isPackageInstalled(view.context, packageName)) {
                NetworkUtils.showDownloadDialog(downloadUrl, view.context, uninstallTextId);
            } else {
                NetworkUtils.shareImage(packageName, shareImagePath, view.context);
            }
        } else {
            // Show a message on error
            Toast.makeText(view.context,
                    view.getResources().getString(R.string.toast_save_fail), Toast.LENGTH_LONG).show();
        }
        System.gc();
    }
}
