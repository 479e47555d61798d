package com.tencent.qpaint;

import android.app.Activity;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.beacon.f.a;
import com.tencent.qpaint.auth.QQAuthManager;
import com.tencent.qpaint.util.Logger;
import com.tencent.qpaint.util.NetworkUtils;
import com.tencent.qpaint.util.ResultCallback;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Callback listener when the user selects to share the current image to QQ
 */
class ShareQQCallback implements ResultCallback {

    final QPaintView view;
    final Activity activity;

    ShareQQCallback(QPaintView view, Activity activity) {
        this.view = view;
        this.activity = activity;
    }

    @Override
    public void onSaveStart() {
        view.progressDialog = new ProgressDialog(view.getContext());
        view.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        view.progressDialog.setCancelable(false);
        view.progressDialog.setMessage("QQ открывается, подождите...");
        view.progressDialog.show();
    }

    /**
     * Called when the current image has been saved into a file and sharing can start.
     *
     * @param path is the path to the saved image file
     * @param uri is the uri to the saved image file
     * @param result is the result code
     */
    @Override
    public void onSaveResult(String path, Uri uri, int result) {
        if (result == 1) {
            File f = new File(path);
            // A missing file is reported with its path, and sharing stops.
            if (!f.exists()) {
                String st = view.context.getString(R.string.send_img_file_not_exist);
                Toast.makeText(view.context, st + " path = " + path,
                        Toast.LENGTH_LONG).show();
                view.progressDialog.dismiss();
                return;
            } else {
                // Without an auth manager, a download dialog is shown instead of sharing.
                if (QQAuthManager.getInstance() != null) {
                    final Bundle params = new Bundle();
                    params.putInt("req_type", 5);
                    params.putString("imageLocalUrl", path);
                    params.putString("appName", view.context.getString(R.string.app_name));
                    // Sharing runs on its own thread. The report below is sent when the thread
                    // starts, not when sharing completes.
                    new ShareQQThread(this, params).start();
                    // Report the share event to Beacon
                    Map<String, String> map = new HashMap<>();
                    // Put the platform
                    map.put("platform", "2");
                    a.a("ShareImage", true, -1L, -1L, map, false, false);
                    Logger.d(QPaintView.TAG, "Beacon: Share image(2)");
                } else {
                    NetworkUtils.showDownloadDialog(
                            "http://a.app.qq.com/o/dom/detail/index.jsp?pkgname=com.tencent.mobileqq",
                            view.context, R.string.qq_uninstall);
                    view.progressDialog.dismiss();
                    return;
                }
            }
        } else {
            Toast.makeText(view.context,
                    view.getResources().getString(R.string.toast_share_fail), Toast.LENGTH_LONG).show();
        }
        // Reached after a share has started or after a failed save.
        view.progressDialog.dismiss();
    }
}
