/*
 * Runs CameraActivity actions for messages posted to it: preview setup, first-time init, camera
 * state updates, restarts, failure flags with toasts, clearing keep-screen-on and a device state
 * report. The no-argument Handler constructor binds it to the looper of the thread that creates
 * it, so that thread must have one.
 */
package com.tencent.camerasdk;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;
import android.widget.Toast;

import com.tencent.camerasdk.common.Reporter;
import com.tencent.camerasdk.util.Util;

final class MainHandler extends Handler{
    /**
     * Only these codes are handled; any other what value, such as 2, 6, 10 or 11, falls to default
     * and is ignored.
     */
    private static final int SETUP_PREVIEW = 1;
    private static final int OPEN_CAMERA_FAILED = 3;
    private static final int CAMERA_OPEN_FAIL = 4;
    private static final int CAMERA_DISABLED = 5;
    private static final int FIRST_TIME_INIT = 7;
    private static final int CLEAR_SCREEN_DELAY = 8;
    private static final int UPDATE_CAMERA_STATE = 9;
    private static final int REPORT_DEVICE_STATE = 12;
    private static final int RESET_CAMERA = 13;

    final CameraActivity owner;
    private String tag = MainHandler.class.getSimpleName();

    MainHandler(CameraActivity mSelf) {
        owner = mSelf;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case SETUP_PREVIEW:
                owner.setupPreview();
                break;

            case OPEN_CAMERA_FAILED:
                owner.openCameraFailed = true;//打开相机失败
                Toast.makeText(owner.activity, "OPEN_CAMERA_FAILED", Toast.LENGTH_LONG).show();
                break;

            // Handled the same way as RESET_CAMERA, by restarting the camera.
            case CAMERA_OPEN_FAIL: {
                owner.restartCamera();
                break;
            }

            case CAMERA_DISABLED:
                owner.cameraDisabled = true;
                Toast.makeText(owner.activity, "CAMERA_DISABLED", Toast.LENGTH_LONG).show();
                break;

            case FIRST_TIME_INIT: {
            	owner.initializeFirstTime();
                break;
            }

            case CLEAR_SCREEN_DELAY: {
            	// Dropping the flag lets the screen turn off again.
            	owner.activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                break;
            }

            case UPDATE_CAMERA_STATE:
                owner.setCameraState(0);
                break;

            case REPORT_DEVICE_STATE: {
            	// The hostContext cast throws ClassCastException if it is not a Context; the state
            	// goes out under report code "1006".
            	String state = String.valueOf(Util.getDeviceState((Context) owner.hostContext));
            	Reporter.getInstance().report(owner.reportKey, "1006", state);
            	break;
            }

            case RESET_CAMERA:{
            	owner.restartCamera();
            	break;
            }

            default: {
                break;
            }
        }
    }
}
