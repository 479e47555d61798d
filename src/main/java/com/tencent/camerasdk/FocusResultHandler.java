/*
 * Autofocus listener for CameraActivity. Unless the activity is released, it records the time
 * since startTime, calls setState(1) and forwards the result with the proxy's shutter-focus flag
 * to stateRecorder.
 */
package com.tencent.camerasdk;

final class FocusResultHandler implements AutoFocusListener
{
    final CameraActivity owner;
    
    FocusResultHandler(CameraActivity cameraActivity)
    {
        owner = cameraActivity;
    }
    
    @Override
    public void onFocusResult(boolean success, CameraProxy2 cameraProxy)
    {
        if (!owner.released)
        {
            owner.focusDuration = System.currentTimeMillis() - owner.startTime;
            owner.setState(1);
            owner.stateRecorder.onAutoFocusComplete(success, owner.cameraProxy.isShutterFocus());
        }
    }
}
