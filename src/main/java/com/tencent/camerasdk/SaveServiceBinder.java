/*
 * Binder that MediaSaveService.onBind returns; getService hands a local client the service
 * instance.
 */
package com.tencent.camerasdk;

import android.os.Binder;

public class SaveServiceBinder extends Binder
{
    final MediaSaveService service;
    
    public SaveServiceBinder(MediaSaveService service)
    {
        super();
        this.service = service;
    }
    
    public MediaSaveService getService()
    {
        return service;
    }
}
