/*
 * Declares touch hooks that decide interception, handle an event and reset state.
 */
package com.tencent.qpaint.browser;

import android.view.MotionEvent;

public interface TouchCallback {
    boolean interceptTouch(MotionEvent ev);

    void handleTouch(MotionEvent ev);

    void reset();
}
