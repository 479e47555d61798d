/*
 * Routes taps on the gallery's bottom bar to GalleryActivity.openBrowser, which starts picture
 * selection in BrowserActivity.
 */
package com.tencent.qpaint.gallery;

import android.view.View;

class BottomBarClickListener implements View.OnClickListener {
    final GalleryActivity activity;

    BottomBarClickListener(GalleryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.openBrowser();
    }
}
