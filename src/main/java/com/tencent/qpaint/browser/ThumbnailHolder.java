/*
 * Pairs one grid cell's image with its check mark and, when the image sits directly in a
 * FrameLayout, with that frame, which draws a translucent foreground over selected cells.
 * setVisibility changes the image and the mark together, while setSelected changes only the mark
 * and the overlay.
 */
package com.tencent.qpaint.browser;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tencent.qpaint.common.RecyclingImageView;

public class ThumbnailHolder {
    private RecyclingImageView image;

    private ImageView checkMark;

    private FrameLayout frame;

    /**
     * A single drawable shared by every holder as the selection overlay.
     */
    private static final ColorDrawable SELECTED_FOREGROUND = new ColorDrawable(
            0x80eeeeee);

    public ThumbnailHolder(RecyclingImageView image, ImageView checkMark) {
        this.image = image;
        this.checkMark = checkMark;

        // Without a FrameLayout parent, frame stays null and selection shows only through the
        // check mark.
        if (this.image.getParent() instanceof FrameLayout) {
            this.frame = (FrameLayout) this.image.getParent();
        }
    }

    public ImageView getImage() {
        return image;
    }

    public void setVisibility(int visibility) {
        image.setVisibility(visibility);
        checkMark.setVisibility(visibility);
    }

    public void setSelected(boolean selected) {
        if (selected) {
            checkMark.setVisibility(View.VISIBLE);

            if (frame != null) {
                frame.setForeground(SELECTED_FOREGROUND);
            }
        } else {
            checkMark.setVisibility(View.INVISIBLE);

            if (frame != null) {
                frame.setForeground(null);
            }
        }
    }
}
