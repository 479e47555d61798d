/*
 * Handles the buttons of the confirmation dialog that GalleryActivity shows on Back. Only the
 * positive button does anything, and it finishes the activity.
 */
package com.tencent.qpaint.gallery;

import android.content.DialogInterface;

class ExitDialogListener implements DialogInterface.OnClickListener {
    final GalleryActivity activity;

    ExitDialogListener(GalleryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                this.activity.finish();
                break;
            // Any other button leaves the activity running.
            default:
                break;
        }
    }
}
