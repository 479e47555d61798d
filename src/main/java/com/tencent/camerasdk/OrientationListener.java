package com.tencent.camerasdk;

import android.content.Context;
import android.view.OrientationEventListener;

/**
 * Forwards known orientation readings in degrees to the owner.
 */
final class OrientationListener extends OrientationEventListener {
    final CameraActivity owner;

    public OrientationListener(CameraActivity context, Context ac) {
        super(ac);
        owner = context;
    }

    @Override
    public void onOrientationChanged(int orientation) {
        // We keep the last known orientation. So if the user first orient
        // the camera then point the camera to floor or sky, we still have
        // the correct orientation.
        if (orientation != ORIENTATION_UNKNOWN) {
            // The raw degrees are stored before the owner derives its own orientation.
            owner.rawOrientation = orientation;
            owner.updateOrientation(orientation);
        }
    }
}
