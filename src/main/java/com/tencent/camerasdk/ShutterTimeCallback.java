/*
 * Stamps owner.postViewPictureCallbackTime when called; JpegPictureListener prefers this time for
 * its timing spans whenever it is nonzero.
 */
package com.tencent.camerasdk;

final class ShutterTimeCallback implements PictureListener {
    final CameraActivity owner;

    ShutterTimeCallback(CameraActivity context) {
        owner = context;
    }

    @Override
    public void onPictureTaken(byte[] rawData, CameraProxy2 camera) {
        owner.postViewPictureCallbackTime = System.currentTimeMillis();
    }
}
