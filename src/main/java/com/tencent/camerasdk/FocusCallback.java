/*
 * On autofocus, stamps owner.shutterCallbackTime and sets shutterLag to that minus
 * captureStartTime; when runOnUi is true, it posts a FocusRunnable so that animateAfterShutter
 * runs on the UI thread.
 */
package com.tencent.camerasdk;

final class FocusCallback implements FocusListener {
    final CameraActivity owner;
    private boolean      runOnUi;

    public FocusCallback(CameraActivity context, boolean runOnUi) {
        owner = context;
        this.runOnUi = runOnUi;
    }

    @Override
    public void onAutoFocus(CameraProxy2 camera) {
        owner.shutterCallbackTime = System.currentTimeMillis();
        owner.shutterLag = owner.shutterCallbackTime - owner.captureStartTime;
        if (runOnUi) {
            owner.activity.runOnUiThread(new FocusRunnable(this));
        }
    }
}
