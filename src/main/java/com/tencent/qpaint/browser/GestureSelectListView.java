/*
 * Watches touches in dispatchTouchEvent before the list does. A down touch records its x position,
 * clears the swept set and still reaches the list. Once the finger has moved sideways past the
 * touch slop, the list gets one ACTION_CANCEL. From then on, each move finds the thumbnail under
 * the finger with photoAt and clicks it at most once in that gesture. Moves and the final up of a
 * swipe are consumed, so the list neither scrolls nor clicks on release.
 */
package com.tencent.qpaint.browser;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.HashSet;
import java.util.Set;

/**
 * The photo list. With the gesture on (multi-select mode), a sideways swipe taps each thumbnail it
 * passes over once, so their selection flips; other touches go to the list as usual.
 */
public class GestureSelectListView extends ListView {
    private boolean gestureEnabled;
    /**
     * True from the moment the slop is crossed until the next down touch.
     */
    private boolean swiping;
    private float downX;
    /**
     * Views already clicked in this gesture. View uses identity equality, so one cell view is
     * clicked at most once per swipe, even if the finger comes back over it.
     */
    private final Set<View> swept = new HashSet<>();

    public GestureSelectListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGestureEnabled(boolean enabled) {
        gestureEnabled = enabled;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (gestureEnabled) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = ev.getX();
                    swiping = false;
                    swept.clear();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Only sideways distance counts. Example: with a slop of 16 px and a down
                    // touch at x=100, a move to x=117 starts a swipe but a move to x=115 does not.
                    // Vertical drags under the slop stay with the list and scroll it.
                    if (!swiping && Math.abs(ev.getX() - downX) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                        // The pressed thumbnail and the list stop tracking this touch.
                        swiping = true;
                        // A copy is cancelled, so ev itself is left unchanged for the photo lookup
                        // below.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                    if (swiping) {
                        View photo = photoAt(this, ev.getX(), ev.getY());
                        if (photo != null && swept.add(photo)) {
                            photo.performClick();
                        }
                        // Move events no longer reach the list while swiping, so it does not
                        // scroll under the finger.
                        return true;
                    }
                    break;
                default:
                    // Covers up, cancel and pointer events. After a swipe they are swallowed, so
                    // the list gets no stray release after its cancel.
                    if (swiping) {
                        return true;
                    }
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The visible thumbnail, a view tagged with its PicFileStruct, under a point given in the
     * group's coordinates.
     */
    private static View photoAt(ViewGroup group, float x, float y) {
        // The first visible child containing the point decides. A tagged child is returned; an
        // untagged group is searched and its result returned, even null, without trying later
        // siblings. Example: x=150 over a child whose left edge is at 100 becomes x=50 inside it.
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child.getVisibility() == VISIBLE && x >= child.getLeft() && x < child.getRight()
                    && y >= child.getTop() && y < child.getBottom()) {
                if (child.getTag() instanceof PicFileStruct) {
                    return child;
                }
                if (child instanceof ViewGroup) {
                    return photoAt((ViewGroup) child, x - child.getLeft(), y - child.getTop());
                }
            }
        }
        return null;
    }
}
