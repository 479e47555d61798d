/*
 * Runnable that calls stopCamera on the CameraActivity it holds each time it runs.
 */
package com.tencent.camerasdk;

class StopRunnable implements Runnable
{
    final CameraActivity controller;
    
    StopRunnable(CameraActivity cameraActivity)
    {
        controller = cameraActivity;
    }
    
    @Override
    public void run()
    {
        controller.stopCamera();
    }
}
