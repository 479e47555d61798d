/*
 * Caches an album row's child views so recycled rows skip lookups.
 */
package com.tencent.qpaint.browser;

import android.widget.ImageView;
import android.widget.TextView;

class AlbumViewHolder {
    ImageView cover;
    TextView title;
    TextView count;
    TextView selectedCount;
}
