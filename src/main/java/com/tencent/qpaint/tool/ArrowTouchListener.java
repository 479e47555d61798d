/*
 * Turns one touch gesture into the owner arrow's endpoints. Down sets the start, move tracks the
 * end, and up either drops the gesture or finalizes the arrow. quickTap starts out true and only
 * becomes false when a move arrives more than 150 ms after the down. While it is still true, moves
 * update the end without redrawing. Once the owner is finished, every event goes unconsumed.
 */
package com.tencent.qpaint.tool;

import android.view.MotionEvent;
import android.view.View;

import com.tencent.qpaint.TouchDelegate;
import com.tencent.qpaint.util.ImageUtils;

class ArrowTouchListener implements TouchDelegate {

    final ArrowTool owner;
    private boolean quickTap;
    private long downTime;

    ArrowTouchListener(ArrowTool owner) {
        this.owner = owner;
        quickTap = true;
    }

    @Override
    public boolean handleTouch(View view, MotionEvent event) {
        boolean result = false;

        // Returns false, so events are not consumed once the arrow is done.
        if (owner.finished) {
            return result;
        }
        // Transform current touch coordinates with scale factor and translate
        // factor
        float currentX = (event.getX() - owner.view.offsetX) / owner.view.scale;
        float currentY = (event.getY() - owner.view.offsetY) / owner.view.scale;

        switch(event.getAction()) {

            case MotionEvent.ACTION_DOWN: {
                downTime = System.currentTimeMillis();
                owner.isTouching = true;
                owner.startX = currentX;
                owner.startY = currentY;
                // Until the first move, start and end coincide, giving a zero-length arrow.
                owner.endX = owner.startX;
                owner.endY = owner.startY;

                result = true;
                break;
            }

            case MotionEvent.ACTION_MOVE: {

                if (!owner.isTouching) {
                    result = true;
                    break;
                }
                long elapse = System.currentTimeMillis() - downTime;
                // Moves in the first 150 ms still update the end point but skip rebuilding and
                // redrawing.
                if(elapse > 150){
                    quickTap = false;
                }


                owner.endX = currentX;
                owner.endY = currentY;
                if (!quickTap) {
                    owner.arrowPath = owner.buildArrowPath(owner.arrowSize);
                    owner.view.redrawAll(false);
                }
                result = true;
                break;
            }

            case MotionEvent.ACTION_UP: {

                if (!owner.isTouching) {
                    result = true;
                    break;
                }
                owner.endX = currentX;
                owner.endY = currentY;
                float dx = owner.endX - owner.startX;
                float dy = owner.endY - owner.startY;

                // The gesture is dropped if it was a quick tap or the arrow is 10 dp long or less.
                // For example, a 300 ms drag that covers 8 dp is handed to drawEffect(null)
                // instead of being kept.
                if (quickTap || Math.sqrt(dx * dx + dy * dy) <= ImageUtils.dpToPx(owner.context, 10)) {
                    owner.view.drawEffect(null);

                } else {
                    owner.arrowPath = owner.buildArrowPath(owner.arrowSize);
                    owner.hitPath = owner.buildHitPath(owner.arrowSize);
                    // Setting finished makes handleTouch ignore all later events for this arrow.
                    owner.finished = true;
                    owner.selected = true;
                    owner.view.redrawAll(true);
                }
                result = true;
                break;
            }

            // Consumed without changing the endpoints or isTouching.
            case MotionEvent.ACTION_CANCEL:
                result = true;
                break;
        }
        return result;
    }
}
