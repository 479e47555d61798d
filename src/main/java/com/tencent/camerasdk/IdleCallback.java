/*
 * Runs ImageStorage.initialize once the message queue goes idle. Returning false from queueIdle
 * removes the handler after that single call.
 */
package com.tencent.camerasdk;

import android.os.MessageQueue;

import com.tencent.camerasdk.util.ImageStorage;

class IdleCallback implements MessageQueue.IdleHandler
{
    final CameraActivity controller;
    
    IdleCallback(CameraActivity cameraActivity)
    {
        controller = cameraActivity;
    }
    
    @Override
    public boolean queueIdle()
    {
        ImageStorage.initialize();
        return false;
    }
}
