/*
 * Tap handler that toggles the tapped photo's selection through the activity. It adds the photo
 * when the fragment reports it as unselected and removes it otherwise, then redraws the visible
 * rows so the check marks follow.
 */
package com.tencent.qpaint.browser;

import android.view.View;

class SelectClickListener implements View.OnClickListener {
    public SelectClickListener(ClusterPhotoFragment f) {
        fragment = f;
    }

    final ClusterPhotoFragment fragment;

    public void onClick(View v) {
        BrowserActivity activity = (BrowserActivity) fragment.getActivity();
        if (activity != null) {
            // The adapter stores the photo on the image view's tag.
            PicFileStruct photo = (PicFileStruct) v.getTag();

            if (!fragment.isSelected(photo)) {
                activity.addSelectedAndUpdate(photo);
            } else {
                activity.removeSelectedAndUpdate(photo);
            }

            // invalidateViews rebinds every visible row, so each cell's check mark is set again
            // from the new selection.
            fragment.listView.invalidateViews();
        }
    }
}
