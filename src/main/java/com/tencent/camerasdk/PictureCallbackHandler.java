/*
 * Adapts the platform picture callback so that each picture's bytes are posted as a PictureTask to
 * a chosen Handler. That task then delivers the bytes and the proxy to the PictureListener on that
 * thread.
 */
package com.tencent.camerasdk;

import android.hardware.Camera;
import android.os.Handler;

class PictureCallbackHandler implements Camera.PictureCallback
{
    private final Handler handler;
    
    final CameraProxy2 proxy;
    
    final PictureListener listener;
    
    private PictureCallbackHandler(Handler handler, CameraProxy2 proxy, PictureListener listener)
    {
        this.handler = handler;
        this.proxy = proxy;
        this.listener = listener;
    }
    
    public static PictureCallbackHandler create(Handler handler, CameraProxy2 proxy, PictureListener listener)
    {
        // Yields null when any argument is null, which is how takePicture leaves out unwanted
        // callbacks.
        return handler != null && proxy != null && listener != null ? new PictureCallbackHandler(handler, proxy, listener) : null;
    }
    
    @Override
    public void onPictureTaken(byte[] data, Camera camera)
    {
        this.handler.post(new PictureTask(this, data));
    }
}
