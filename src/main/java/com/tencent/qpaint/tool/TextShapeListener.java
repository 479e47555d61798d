/*
 * Touch delegate that a text shape installs on the view. It claims down, move, up and cancel
 * events without acting on them, so those gestures are consumed while this listener is active.
 */
package com.tencent.qpaint.tool;

import android.view.MotionEvent;
import android.view.View;

import com.tencent.qpaint.TouchDelegate;

class TextShapeListener implements TouchDelegate {
    final TextShape shape;

    TextShapeListener(TextShape shape) {
        this.shape = shape;
    }

    @Override
    public boolean handleTouch(View view, MotionEvent ev) {
        boolean handled = false;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handled = true;
                break;

            default:
                break;
        }

        return handled;
    }
}
