/*
 * Stamps owner.rawPictureCallbackTime when called; JpegPictureListener uses it when no postview
 * time was stamped.
 */
package com.tencent.camerasdk;

final class RawTimeCallback implements PictureListener {
    final CameraActivity owner;

    RawTimeCallback(CameraActivity context) {
        owner = context;
    }

    @Override
    public void onPictureTaken(byte[] rawData, CameraProxy2 camera) {
        owner.rawPictureCallbackTime = System.currentTimeMillis();
    }
}
