package com.tencent.qpaint;

import android.app.ProgressDialog;
import android.net.Uri;
import android.widget.Toast;

import com.tencent.beacon.f.a;
import com.tencent.qpaint.util.Logger;
import com.tencent.qpaint.util.ResultCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Callback listener when the user selects to save the current image
 */
class SaveImageCallback implements ResultCallback {

    final QPaintView view;
    final long startTime;

    SaveImageCallback(QPaintView view, long startTime) {
        this.view = view;
        this.startTime = startTime;
    }

    @Override
    public void onSaveStart() {
        // Sends MSG_DISABLE_SAVE, then shows a modal spinner that cannot be cancelled.
        view.handler.sendEmptyMessage(MainActivity.MSG_DISABLE_SAVE);
        view.progressDialog = new ProgressDialog(view.getContext());
        view.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        view.progressDialog.setCancelable(false);
        view.progressDialog.setMessage("Сохранение...");
        view.progressDialog.show();
    }

    /**
     * Callback after the image is saved.
     *
     * @param path is the path to the saved image file
     * @param uri is the uri to the saved image file
     * @param result is the result code
     */
    @Override
    public void onSaveResult(String path, Uri uri, int result) {
        // Result 1 is success. Any other code is shown as a failure.
        if (result == 1) {
            // Show a message on the successful saving
            Toast.makeText(view.context,
                    view.getResources().getString(R.string.toast_save_succeed), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(view.context,
                    view.getResources().getString(R.string.toast_save_fail), Toast.LENGTH_LONG).show();
        }
        // Report the save event to Beacon
        Map<String, String> map = new HashMap<>();
        // Put the result code
        map.put("result", String.valueOf(result));
        long finishTime = System.currentTimeMillis();
        // Milliseconds from startTime to the result, reported together with the result code.
        long time = finishTime - startTime;
        map.put("time", String.valueOf(time));
        a.a("SaveImage", true, -1L, -1L, map, false, false);
        Logger.d(QPaintView.TAG, "Beacon: Save image(result: " + time + ")");
        System.gc();
        // Clean up after the save action
        view.handler.sendEmptyMessage(MainActivity.MSG_ENABLE_SAVE);
        // Relies on onSaveStart having created the dialog.
        view.progressDialog.dismiss();
    }
}
