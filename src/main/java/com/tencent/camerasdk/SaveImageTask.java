/*
 * Saves one captured image for MediaSaveService in the background. doInBackground fills in missing
 * dimensions and stores the bytes through ImageStorage.addImage. onPostExecute then runs on the
 * main thread, reports the resulting Uri to the MediaSavedListener and takes this image's bytes
 * back off the service's usedBytes. saveImage raised that count before execute, so the service
 * leaves the full state only as tasks finish.
 */
package com.tencent.camerasdk;

import android.content.ContentResolver;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;

import com.tencent.camerasdk.media.ImageSaveCallback;
import com.tencent.camerasdk.util.ImageStorage;

class SaveImageTask extends AsyncTask<Void, Void, Uri>
{
    final MediaSaveService service;
    private byte[] data;
    private String title;
    private long dateTaken;
    private Location location;
    private int width;
    private int height;
    private int orientation;
    private ImageSaveCallback callback;
    private MediaSavedListener listener;
    private ContentResolver resolver;
    
    public SaveImageTask(MediaSaveService service, byte[] data, String title, long date, Location location, int width, int height, int orientation, ImageSaveCallback callback, ContentResolver resolver, MediaSavedListener listener)
    {
        super();
        this.service = service;
        this.data = data;
        this.title = title;
        this.dateTaken = date;
        this.location = location;
        this.width = width;
        this.height = height;
        this.orientation = orientation;
        this.callback = callback;
        this.resolver = resolver;
        this.listener = listener;
    }
    
    /* (non-Javadoc)
     * @see android.os.AsyncTask#onPreExecute()
     */
    @Override
    protected void onPreExecute()
    {
    }
    
    protected Uri saveImage(Void... params)
    {
        // A zero width or height triggers a bounds-only decode. inJustDecodeBounds allocates no
        // bitmap, and outWidth and outHeight are -1 if the bytes cannot be decoded.
        if (width == 0 || height == 0)
        {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            width = options.outWidth;
            height = options.outHeight;
        }
        
        return ImageStorage.addImage(resolver, title, dateTaken, location, orientation, callback, data, width, height);
    }
    
    /* (non-Javadoc)
     * @see android.os.AsyncTask#doInBackground(Params[])
     */
    @Override
    protected Uri doInBackground(Void... params)
    {
        return saveImage(params);
    }
    
    protected void onSaved(Uri uri)
    {
        // The listener runs before the count drops, so during its call the service still counts
        // this image.
        if (listener != null)
        {
            listener.onMediaSaved(uri);
        }
        
        // Example: with 22 MiB in use, a 3 MiB image finishing leaves 19 MiB, and isFull flips
        // from true to false, so notifyAvailable fires. A drop that stays at or above 20 MiB
        // notifies nothing.
        boolean wasFull = service.isFull();
        service.usedBytes = service.usedBytes - data.length;
        if (service.isFull() != wasFull)
        {
            service.notifyAvailable();
        }
        
    }
    
    /* (non-Javadoc)
     * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
     */
    @Override
    protected void onPostExecute(Uri result)
    {
        onSaved(result);
    }
}
