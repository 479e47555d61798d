/*
 * Applies pinch zoom to the view's shared scale, clamped to 1–5, keeping the touchX/touchY point
 * fixed on screen.
 */
package com.tencent.qpaint;

import android.view.ScaleGestureDetector;

/**
 * Scale gesture listener
 */
class ZoomListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

    final QPaintView view;

    ZoomListener(QPaintView view) {
        this.view = view;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float prevScale = view.scale;
        view.scale *= detector.getScaleFactor();
        view.scale = Math.max(1.0f, Math.min(5.0f, view.scale));
        if (view.scale != prevScale) {
            // E.g. touchX 100, offset 0 and scale 1→2 give offset -100, so canvas point 100 stays
            // under x=100.
            view.offsetX = view.touchX - (view.touchX - view.offsetX) * view.scale / prevScale;
            view.offsetY = view.touchY - (view.touchY - view.offsetY) * view.scale / prevScale;
        }
        return true;
    }
}
