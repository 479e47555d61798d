/*
 * Records one finger stroke at a time into the owner. Down starts a new Path and point list and
 * registers the path. Moves extend it with smoothed quadratic segments. Up ends the stroke, fits
 * the owner's transform to the dirty area and keeps the points only if there are at least two.
 * Each up then queues a 500 ms message on the owner's handler, and each down removes any queued
 * one, so the check fires only after the last stroke. minX to maxY bound the current stroke, while
 * dirtyRect only grows across all strokes drawn through this listener.
 */
package com.tencent.qpaint.tool;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.qpaint.TouchDelegate;

import java.util.ArrayList;
import java.util.List;

class StrokeTouchListener implements TouchDelegate {

    private float startX, startY;
    private float currentX, currentY;
    private Path currentPath;
    private List<PointF> points;
    private float minX, maxX, minY, maxY;
    private RectF dirtyRect; // 已改变区域
    final StrokeTool owner;

    StrokeTouchListener(StrokeTool owner) {
        this.owner = owner;
        // Starts inverted, so the first stroke's padded bounds replace it.
        dirtyRect = new RectF(10000, 10000, -10000, -10000);
    }

    /**
     * The else-if is enough because min never exceeds max. With updateRect set, the bounds are
     * padded by half the stroke width: width 10 and minX 50 push the left edge to 45 or below.
     */
    public void updateBounds(boolean updateRect) {
        if (currentX < minX) {
            minX = currentX;
        } else if (currentX > maxX) {
            maxX = currentX;
        }
        if (currentY < minY) {
            minY = currentY;
        } else if (currentY > maxY) {
            maxY = currentY;
        }

        if(updateRect){
            float strokeWidth = owner.strokePaint.getStrokeWidth();
            if ((minX - strokeWidth / 2) < dirtyRect.left) {
                dirtyRect.left = minX - strokeWidth / 2;
            }
            if ((minY - strokeWidth / 2) < dirtyRect.top) {
                dirtyRect.top = minY - strokeWidth / 2;
            }
            if ((maxX + strokeWidth / 2) > dirtyRect.right) {
                dirtyRect.right = maxX + strokeWidth / 2;
            }
            if ((maxY + strokeWidth / 2) > dirtyRect.bottom) {
                dirtyRect.bottom = maxY + strokeWidth / 2;
            }
        }
    }

    @Override
    public boolean handleTouch(View view, MotionEvent event) {

        // Unlike the arrow listener, this one still consumes events after the tool is finished.
        if (owner.finished) {
            return true;
        }
        // Transform current touch coordinates with scale factor and translate
        // factor
        float currentX = (event.getX() - owner.view.offsetX) / owner.view.scale;
        float currentY = (event.getY() - owner.view.offsetY) / owner.view.scale;

        switch(event.getAction()) {

            case MotionEvent.ACTION_DOWN: {
                owner.isTouching = true;
                owner.longPressHandler.removeMessages(0);
                startX = currentX;
                startY = currentY;
                this.currentX = startX;
                this.currentY = startY;
                minX = this.currentX;
                minY = this.currentY;
                maxX = this.currentX;
                maxY = this.currentY;
                currentPath = new Path();

                owner.strokes.add(currentPath);
                // The same live Path object goes into both lists, so it is drawn unmapped while
                // the finger moves.
                owner.transformedPaths.add(currentPath);
                points = new ArrayList<>();
                points.add(new PointF(startX, startY));
                currentPath.moveTo(startX, startY);

                return true;
            }

            case MotionEvent.ACTION_MOVE: {

                if (!owner.isTouching) {
                    return true;
                }
                float preX = this.currentX;
                float preY = this.currentY;
                this.currentX = currentX;
                this.currentY = currentY;
                int last = points.size() - 1;
                // A move to the same point as the last one adds no point and no segment.
                if (this.currentX != points.get(last).x
                        || this.currentY != points.get(last).y) {
                    points.add(new PointF(this.currentX, this.currentY));
                    // The previous point is the control point and the midpoint is the end point,
                    // so the curve passes through midpoints. For example, previous (0,0) and
                    // current (10,4) end the segment at (5,2).
                    currentPath
                            .quadTo(preX, preY, (this.currentX + preX) / 2,
                                    (this.currentY + preY) / 2);
                    updateBounds(false);

                }
                if (points.size() > 1) {
                    owner.view.redrawAll(false);
                }
                return true;
            }

            case MotionEvent.ACTION_UP: {

                if (!owner.isTouching) {
                    return true;
                }

                this.currentX = currentX;
                this.currentY = currentY;
                int last = points.size() - 1;
                if (this.currentX != points.get(last).x
                        || this.currentY != points.get(last).y) {
                    points.add(new PointF(this.currentX, this.currentY));
                    // A straight line joins the last midpoint to the point where the finger
                    // lifted.
                    currentPath.lineTo(this.currentX, this.currentY);
                }

                updateBounds(true);

                // The transform is fitted to dirtyRect, which spans every stroke drawn so far, not
                // only this one.
                owner.transform.fitToRect(dirtyRect);

                if (points.size() < 2) {
                    // Only one point, drop the path
                    owner.strokes.remove(currentPath);
                } else {
                    owner.points.add(points);
                }
                owner.isTouching = false;

                // Even when this stroke was dropped, earlier strokes still cause the finish check
                // to be queued.
                if (owner.strokes.size() > 0) {
                    Message msg = new Message();
                    msg.what = 0;
                    owner.waitingForLongPress = true;
                    owner.longPressHandler
                            .sendMessageDelayed(msg, 500);
                }
                return true;
            }

            case MotionEvent.ACTION_CANCEL: {
                return true;
            }

            // Other actions are left unconsumed.
            default:
                return false;
        }
    }
}
