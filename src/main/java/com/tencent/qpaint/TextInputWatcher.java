/*
 * Keeps the on-screen text editor matched to the text effect being typed. Before each change it
 * copies the effect's paint color and size into the editor and records the editor's horizontal
 * center. After each change it widens the editor to the measured text width, capped at the
 * effect's available width, and recenters it on that saved center. It does nothing while no text
 * effect is set, and it stops resizing once the effect is committed.
 */
package com.tencent.qpaint;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.ViewGroup;

import com.tencent.qpaint.util.ImageUtils;

/**
 * Text input watcher for the text editor view.
 */
class TextInputWatcher implements TextWatcher {

    final QPaintView view;

    private float textCenterX;

    TextInputWatcher(QPaintView view) {
        this.view = view;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if (view.textEffect != null) {
            // The center is taken before the edit, so any growth that follows stays centered where
            // the editor was.
            textCenterX = view.etInput.getLeft() + view.etInput.getWidth() / 2;
            view.etInput.setTextColor(view.textEffect.getPaint().getColor());
            view.etInput.setTextSize(ImageUtils.pxToDp(view.context, view.textEffect.getPaint().getTextSize()));
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int count, int after) {
        // Do nothing
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (view.textEffect != null && !view.textEffect.isCommitted()) {
            String input = view.etInput.getText().toString();
            float newWidth = view.textEffect.measureText(input);
            float defaultWidth = ImageUtils.dpToPx(view.context, 100.0f);
            float availableWidth = view.textEffect.getAvailableWidth();
            // Widths at or below the 100 dp default leave the editor unchanged, so it never
            // shrinks here; e.g. center 500 and width 400 give a left margin of 300.
            if (newWidth > defaultWidth) {
                if (newWidth < availableWidth) {
                    view.etInput.setWidth((int) newWidth);
                    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.etInput.getLayoutParams();
                    lp.leftMargin = (int) (textCenterX - newWidth / 2);
                    view.etInput.setLayoutParams(lp);
                } else {
                    view.etInput.setWidth((int) availableWidth);
                    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.etInput.getLayoutParams();
                    lp.leftMargin = (int) (textCenterX - availableWidth / 2);
                    view.etInput.setLayoutParams(lp);
                }
            }
        }
    }
}
