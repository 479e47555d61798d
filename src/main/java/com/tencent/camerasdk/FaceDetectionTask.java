/*
 * Runnable posted by FaceDetectionHandler that, on the target Handler's thread, passes the stored
 * faces array and the handler's proxy to its FaceListener.
 */
package com.tencent.camerasdk;

import android.hardware.Camera;

class FaceDetectionTask implements Runnable
{
    final FaceDetectionHandler owner;
    final Camera.Face[] faces;

    FaceDetectionTask(FaceDetectionHandler faceDetectionHandler, Camera.Face[] faces) {
        owner = faceDetectionHandler;
        this.faces = faces;
    }

    @Override
    public void run() {
        this.owner.listener.onFaceDetection(this.faces, this.owner.proxy);
    }
}
