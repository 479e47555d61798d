package com.tencent.qpaint;

import android.view.MotionEvent;
import android.view.View;

/**
 * A generic interface for a view to insert completely custom touch event handling
 */
public interface TouchDelegate {

    /**
     * Handle a touch event on the view
     *
     * @param view is the view to receive the event
     * @param event is the touch event to be handled
     * @return true if the event is consumed
     */
    boolean handleTouch(View view, MotionEvent event);
}
