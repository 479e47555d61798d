/*
 * Long-press handler that finds the pressed photo in the fragment's flat list and asks the
 * activity to show it enlarged, passing along the list and the photo's position.
 */
package com.tencent.qpaint.browser;

import android.view.View;

class PhotoLongClickListener implements View.OnLongClickListener {
    public PhotoLongClickListener(ClusterPhotoFragment f) {
        fragment = f;
    }

    final ClusterPhotoFragment fragment;

    public boolean onLongClick(View v) {
        PicFileStruct photo = (PicFileStruct) v.getTag();

        if (photo != null) {
            // indexOf relies on PicFileStruct.equals, so a photo whose path, name, title, size and
            // time match is found even when it is a different object.
            int position = fragment.clusterList.indexOf(photo);
            if (position != -1) {
                PhotoListState state = new PhotoListState(fragment.clusterList, position);

                BrowserActivity activity = (BrowserActivity) fragment.getActivity();
                if (activity != null) {
                    activity.showViewBigPopupWindow(state, v);
                }
            }
        }
        // The long press is always consumed, even when no photo is found.
        return true;
    }
}
