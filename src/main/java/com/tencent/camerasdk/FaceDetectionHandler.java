/*
 * Adapts the platform face detection listener so that each detection result is posted as a
 * FaceDetectionTask to a chosen Handler. That task then gives the faces and the proxy to the
 * FaceListener on that Handler's thread.
 */
package com.tencent.camerasdk;

import android.annotation.TargetApi;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
class FaceDetectionHandler implements Camera.FaceDetectionListener
{
    private final Handler handler;
    
    final CameraProxy2 proxy;
    
    final FaceListener listener;
    
    private FaceDetectionHandler(Handler handler, CameraProxy2 proxy, FaceListener listener)
    {
        this.handler = handler;
        this.proxy = proxy;
        this.listener = listener;
    }
    
    public static FaceDetectionHandler create(Handler handler, CameraProxy2 proxy, FaceListener listener)
    {
        // Yields null when any argument is null, so callers must accept a null adapter.
        return handler != null && proxy != null && listener != null ? new FaceDetectionHandler(handler, proxy, listener) : null;
    }
    
    @Override
    public void onFaceDetection(Camera.Face[] faces, Camera camera)
    {
        // The Camera argument is dropped, and listeners receive the proxy instead.
        this.handler.post(new FaceDetectionTask(this, faces));
    }
}
