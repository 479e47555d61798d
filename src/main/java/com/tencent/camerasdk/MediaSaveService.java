/*
 * Bound service that caps how many image bytes may wait to be saved at once. saveImage starts a
 * SaveImageTask only while below the cap, adds the image size to usedBytes and reports full to the
 * SaveStateListener when the cap is reached. The task subtracts the size when it finishes and
 * calls notifyAvailable on dropping back under. Clients reach the instance through the
 * SaveServiceBinder returned by onBind.
 */
package com.tencent.camerasdk;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Intent;
import android.location.Location;
import android.os.IBinder;

import com.tencent.camerasdk.media.ImageSaveCallback;

/**
 * 媒体保存服务，用于管理媒体的保存工作
 */
public class MediaSaveService extends Service
{
    private static final String TAG = "CAM_" + MediaSaveService.class.getSimpleName();
    /**
     * Binder exposing this instance, created once per service object.
     */
    private final IBinder binder = new SaveServiceBinder(this);
    
    /**
     * 媒体保存状态变化监听器
     */
    private SaveStateListener listener;
    
    /**
     * 当前占用的字节数
     */
    long usedBytes;
    
    /**
     * Package-visible so that SaveImageTask can report the return below the cap.
     */
    final void notifyAvailable()
    {
        if (listener != null)
        {
            listener.onSaveStateChanged(false);
        }
    }
    
    private void notifyFull()
    {
        if (listener != null)
        {
            listener.onSaveStateChanged(true);
        }
    }
    
    /**
     * A new listener is told the current state at once, and null simply detaches.
     */
    public void setListener(SaveStateListener listener)
    {
        this.listener = listener;
        if (listener != null)
        {
            listener.onSaveStateChanged(isFull());
        }
    }
    
    public void saveImage(byte[] data, String title, long dateTaken, Location location, int width, int height, int orientation, ImageSaveCallback callback, MediaSavedListener listener, ContentResolver cr)
    {
        // When full, the image is dropped without calling callback or listener.
        if (!isFull())
        {
            // The Location is copied, so later changes by the caller do not alter the saved
            // location.
            SaveImageTask task = new SaveImageTask(this, data, title, dateTaken, location == null ? null : new Location(location), width, height, orientation, callback, cr, listener);
            // Bytes are counted before execute, and the full check comes after adding. With 19 MiB
            // in use, a 3 MiB image is still accepted, bringing the total to 22 MiB and firing
            // notifyFull.
            usedBytes += data.length;
            if (isFull())
            {
                notifyFull();
            }
            task.execute();
        }
    }
    
    public boolean isFull()
    {
        // 20971520 is 20 × 1024 × 1024 bytes, that is 20 MiB.
        return usedBytes >= 20971520;
    }
    
    /* (non-Javadoc)
     * @see android.app.Service#onCreate()
     */
    @Override
    public void onCreate()
    {
        usedBytes = 0;
    }
    
    /* (non-Javadoc)
     * @see android.app.Service#onDestroy()
     */
    @Override
    public void onDestroy()
    {
    }
    
    /* (non-Javadoc)
     * @see android.app.Service#onBind(android.content.Intent)
     */
    @Override
    public IBinder onBind(Intent intent)
    {
        return binder;
    }
    
    /**
     * 处理onStartCommand回调
     *
     * @param intent  具体内容参见 Service 基类的 {@link Service#onStartCommand(Intent, int, int)}
     * @param flags   具体内容参见 Service 基类的 {@link Service#onStartCommand(Intent, int, int)}
     * @param startId 具体内容参见 Service 基类的 {@link Service#onStartCommand(Intent, int, int)}
     *
     * @return 具体内容参见 Service 基类的 {@link Service#onStartCommand(Intent, int, int)}
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }
}
