/*
 * Receives presses on strip cells from the adapter's per-cell listeners. A click with a non-empty
 * path opens that path in MainActivity under the "uri" extra and then reports the position. A long
 * click only shows the path in a short toast.
 */
package com.tencent.qpaint.gallery;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.tencent.qpaint.util.Logger;

import java.util.HashMap;
import java.util.Map;

class GalleryItemListener implements ItemEventListener {
    final GalleryActivity activity;

    GalleryItemListener(GalleryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(View view, int position, String pictureUri) {
        if (!TextUtils.isEmpty(pictureUri)) {
            Intent intent = new Intent();
            intent.putExtra("uri", pictureUri);
            activity.startMainActivity(intent);
            // report to beacon
            Map<String, String> params = new HashMap<>();
            // Only the first ten positions get their own code. Position 0 becomes "1", position 9
            // becomes "10", and position 10 or more becomes "-1".
            if (position >= 10) {
                params.put("index", "-1");
            } else {
                params.put("index", String.valueOf(position + 1));
            }
            com.tencent.beacon.f.a.a("OpenImage", true, -1, -1, params, false, false);
            Logger.d(activity.TAG, "Beacon: Open image from gallery(" + params.get("index") + ")");
        }
    }

    @Override
    public void onItemLongClick(View view, int position, String pictureUri) {
        Toast.makeText(this.activity, pictureUri, Toast.LENGTH_SHORT).show();
    }
}
