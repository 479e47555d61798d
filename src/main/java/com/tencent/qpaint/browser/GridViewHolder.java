/*
 * Holds the views of one grid row: section header texts and one thumbnail per column.
 */
package com.tencent.qpaint.browser;

import android.widget.LinearLayout;
import android.widget.TextView;

class GridViewHolder {
    LinearLayout sectionLayout;
    TextView timeText;
    TextView geoText;
    ThumbnailHolder[] thumbnails;
}
