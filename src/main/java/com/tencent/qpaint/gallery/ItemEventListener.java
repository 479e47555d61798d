/*
 * Callbacks that gallery cell clicks and long clicks are forwarded to.
 */
package com.tencent.qpaint.gallery;

import android.view.View;

public interface ItemEventListener {
    void onItemClick(View view, int position, String pictureUri);

    void onItemLongClick(View view, int position, String pictureUri);
}
