/*
 * After an item is saved, looks up its MIME type through the owning CameraActivity's resolver and
 * announces it. Video types get an android.hardware.action.NEW_VIDEO broadcast carrying the Uri,
 * and image types go through CameraUtil.broadcastNewPicture. A null Uri, resolver or type, or the
 * stitching-preview and placeholder types, lead to no broadcast.
 */
package com.tencent.camerasdk;

import android.content.Intent;
import android.net.Uri;

import com.tencent.camerasdk.util.CameraUtil;

class MediaSavedHandler implements MediaSavedListener
{
    final CameraActivity owner;
    
    MediaSavedHandler(CameraActivity cameraActivity)
    {
        owner = cameraActivity;
    }
    
    @Override
    public void onMediaSaved(Uri uri)
    {
        if (uri != null && owner.resolver != null)
        {
            String mimeType = owner.resolver.getType(uri);
            if (mimeType != null)
            {
                // Matched by prefix, so any video/ subtype counts.
                if (mimeType.startsWith("video/"))
                {
                    owner.context.sendBroadcast(new Intent("android.hardware.action.NEW_VIDEO", uri));
                }
                else if (mimeType.startsWith("image/"))
                {
                    CameraUtil.broadcastNewPicture(owner.context, uri);
                }
                else if (mimeType.startsWith("application/stitching-preview"))
                {
                }
                else if (mimeType.startsWith("application/placeholder-image"))
                {
                }
            }
        }
    }
}
