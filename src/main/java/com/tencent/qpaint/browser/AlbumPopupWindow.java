/*
 * Builds a focusable popup that closes on outside touches, inflates its own layout, and forwards
 * clicks on the whole content view to the given listener. It can place itself over an anchor view.
 * It holds a PhotoListState whose photo list and index pick the picture it refers to, so that
 * state must be set before getCurrentPic is called.
 */
package com.tencent.qpaint.browser;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.tencent.qpaint.R;

class AlbumPopupWindow extends PopupWindow {
    View contentView;
    PhotoListState callback;

    public PhotoListState getCallback() {
        return this.callback;
    }

    public void setCallback(PhotoListState callback) {
        this.callback = callback;
    }

    /**
     * The picture the popup shows: the one at its state's index.
     */
    public PicFileStruct getCurrentPic() {
        // Throws if no callback has been set or if the index falls outside the photo list.
        return (PicFileStruct) this.callback.photos.get(this.callback.index);
    }

    public void showAboveView(View anchor) {
        Rect rect = new Rect();
        anchor.getGlobalVisibleRect(rect);
        this.setWidth(anchor.getWidth());

        // The content view has no size until it has been laid out once, so it is measured
        // unconstrained to get a usable measured height.
        if (this.contentView.getWidth() <= 0 || this.contentView.getHeight() <= 0) {
            this.contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        }

        // Example: with an anchor 100 px high and content measured at 80 px, the offset is -100 -
        // 40 = -140. The popup's top then sits 140 px above the anchor's bottom, which is 40 px
        // above its top.
        int offsetY = -rect.height() - this.contentView.getMeasuredHeight() / 2;
        this.showAsDropDown(anchor, 0, offsetY);
    }


    AlbumPopupWindow(Context context, View.OnClickListener listener) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        this.contentView = inflater.inflate(R.layout.local_album_popup, (ViewGroup)null);
        this.setContentView(this.contentView);
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setBackgroundDrawable(new ColorDrawable());
        this.contentView.setOnClickListener(listener);
    }
}
