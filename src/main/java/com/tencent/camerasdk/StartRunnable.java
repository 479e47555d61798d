/*
 * Runnable that calls startCamera on the CameraActivity it holds each time it runs.
 */
package com.tencent.camerasdk;

class StartRunnable implements Runnable
{
    final CameraActivity controller;
    
    StartRunnable(CameraActivity cameraActivity)
    {
        controller = cameraActivity;
    }
    
    @Override
    public void run()
    {
        controller.startCamera();
    }
}
