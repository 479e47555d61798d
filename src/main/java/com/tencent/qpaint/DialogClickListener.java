package com.tencent.qpaint;

import android.content.DialogInterface;

    // Listener on the dialog buttons
class DialogClickListener implements DialogInterface.OnClickListener{
    final MainActivity activity;
    DialogClickListener(MainActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Negative is the "Save" button: pending edits are applied and the picture is saved as the
        // save button does. Any button then loads the pending image.
        switch (which) {
            case DialogInterface.BUTTON_NEGATIVE:
                activity.applyPendingEdits();
                activity.picView.shareImage();
                break;
        }
        activity.loadPendingImage();
    }
}
