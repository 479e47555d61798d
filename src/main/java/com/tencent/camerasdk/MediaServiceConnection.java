/*
 * Links CameraActivity to MediaSaveService. On connect it takes the service from the
 * SaveServiceBinder and hands it to onSaveServiceConnected; on disconnect it detaches the listener
 * and clears the field.
 */
package com.tencent.camerasdk;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class MediaServiceConnection implements ServiceConnection
{
    final CameraActivity owner;
    
    MediaServiceConnection(CameraActivity cameraActivity)
    {
        owner = cameraActivity;
    }
    
    @Override
    public void onServiceConnected(ComponentName className, IBinder binder)
    {
        // The cast throws ClassCastException if the binder is not a SaveServiceBinder.
        owner.service = ((SaveServiceBinder) binder).getService();
        owner.onSaveServiceConnected(owner.service);
    }
    
    @Override
    public void onServiceDisconnected(ComponentName className)
    {
        if (owner.service != null)
        {
            owner.service.setListener(null);
            owner.service = null;
        }
    }
}
