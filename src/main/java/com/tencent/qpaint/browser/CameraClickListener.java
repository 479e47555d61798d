/*
 * Click handler for a cluster fragment's camera cell: it asks the hosting activity for a camera
 * request and then invalidates the fragment's list view.
 */
package com.tencent.qpaint.browser;

import android.view.View;

class CameraClickListener implements View.OnClickListener {
    public CameraClickListener(ClusterPhotoFragment f) {
        fragment = f;
    }

    final ClusterPhotoFragment fragment;

    public void onClick(View v) {
        BrowserActivity activity = (BrowserActivity) fragment.getActivity();
        // getActivity is null while the fragment is detached, so a late click then does nothing.
        if (activity != null) {
            activity.callCameraReq();
            fragment.listView.invalidate();
        }

    }
}
