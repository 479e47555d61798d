/*
 * Adapts the platform shutter callback so that each shutter event is posted as a ShutterTask to a
 * chosen Handler, which then calls the FocusListener's onShutter with the proxy.
 */
package com.tencent.camerasdk;

import android.hardware.Camera;
import android.os.Handler;

class ShutterCallbackHandler implements Camera.ShutterCallback
{
    private final Handler handler;
    
    final CameraProxy2 proxy;
    
    final FocusListener listener;
    
    private ShutterCallbackHandler(Handler handler, CameraProxy2 proxy, FocusListener listener)
    {
        this.handler = handler;
        this.proxy = proxy;
        this.listener = listener;
    }
    
    public static ShutterCallbackHandler create(Handler handler, CameraProxy2 proxy, FocusListener listener)
    {
        // Yields null when any argument is null.
        return handler != null && proxy != null && listener != null ? new ShutterCallbackHandler(handler, proxy, listener) : null;
    }
    
    @Override
    public void onShutter()
    {
        this.handler.post(new ShutterTask(this));
    }
}
