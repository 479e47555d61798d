/*
 * Hides the first-launch hint image when it is tapped and stores first_launch as false through the
 * given SharedPreferences editor; apply writes it asynchronously. If the activity has flagged that
 * no image could be loaded, a long toast then asks the user to take or pick a picture.
 */
package com.tencent.qpaint;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

// Listener on |hint| onClickListener
class DismissHintListener implements View.OnClickListener {
    final MainActivity activity;
    final ImageView hintView;
    final SharedPreferences.Editor prefsEditor;
    DismissHintListener(MainActivity activity, ImageView hintView,
                        SharedPreferences.Editor prefsEditor) {
        this.activity = activity;
        this.hintView = hintView;
        this.prefsEditor = prefsEditor;
    }

    @Override
    public void onClick(View v) {
        hintView.setVisibility(View.GONE);
        prefsEditor.putBoolean("first_launch", false).apply();
        if (activity.imageLoadFailed)
            Toast.makeText(activity.getApplicationContext(), "Can't find the pictures, please take a photo or manually select the picture", Toast.LENGTH_LONG).show();
    }
}
