/*
 * Runnable posted by PictureCallbackHandler that passes the stored picture bytes and the proxy to
 * its PictureListener.
 */
package com.tencent.camerasdk;

class PictureTask implements Runnable
{
    final PictureCallbackHandler owner;
    final byte[] data;

    PictureTask(PictureCallbackHandler pictureCallbackHandler, byte[] data) {
        owner = pictureCallbackHandler;
        this.data = data;
    }

    @Override
    public void run() {
        this.owner.listener.onPictureTaken(this.data, this.owner.proxy);
    }
}
