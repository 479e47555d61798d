/*
 * Focus result listener that passes the success flag to the CameraActivity's stateRecorder as the
 * shutter-pressed state; the proxy argument is not read.
 */
package com.tencent.camerasdk;

import android.annotation.TargetApi;

@TargetApi(16)
final class LegacyFocusResultHandler implements FocusResultListener
{
    final CameraActivity owner;
    
    LegacyFocusResultHandler(CameraActivity cameraActivity)
    {
        owner = cameraActivity;
    }
    
    @Override
    public void onFocusResult(boolean success, CameraProxy2 cameraProxy)
    {
        owner.stateRecorder.setShutterPressed(success);
    }
}
