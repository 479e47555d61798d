/*
 * Feeds touches to a MosaicTool until the tool is finished; from then on it returns false for
 * every event. Each position is mapped into picture coordinates by subtracting the view's offset
 * and dividing by its scale. In doodle mode a down starts a fresh path and each move extends it.
 * In rect mode the start point and the current point define tool.rect. Release commits the stroke
 * or rectangle by marking the tool finished and calling redrawAll(true).
 */
package com.tencent.qpaint.tool;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.qpaint.TouchDelegate;
import com.tencent.qpaint.util.ImageUtils;

/**
 * Listen mosaic touch
 */
class MosaicTouchListener implements TouchDelegate {
    final MosaicTool tool;
    private float currentX;
    private float currentY;
    private float startX;
    private float startY;

    MosaicTouchListener(MosaicTool tool) {
        this.tool = tool;
    }

    /**
     * Orders the corners so that left is not greater than right and top is not greater than
     * bottom, whichever way the drag went. For example, start (50, 80) and current (20, 100) give
     * left 20, top 80, right 50 and bottom 100.
     */
    private void updateRect() {
        if (startX < currentX) {
            tool.rect.left = startX;
            tool.rect.right = currentX;
        } else {
            tool.rect.left = currentX;
            tool.rect.right = startX;
        }
        if (startY < currentY) {
            tool.rect.top = startY;
            tool.rect.bottom = currentY;
        } else {
            tool.rect.top = currentY;
            tool.rect.bottom = startY;
        }
    }

    @Override
    public boolean handleTouch(View v, MotionEvent ev) {
        if (tool.finished)
            return false;

        boolean processed = false;
        float x = (ev.getX() - tool.view.offsetX) / tool.view.scale;
        float y = (ev.getY() - tool.view.offsetY) / tool.view.scale;

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                tool.isTouching = true;
                currentX = startX = x;
                currentY = startY = y;
                if (tool.mode == DrawMode.doodle) {
                    // A new stroke starts both the path and its points, so an earlier tap leaves
                    // nothing behind.
                    tool.path.reset();
                    tool.points.clear();
                    tool.points.add(new PointF(startX, startY));
                    tool.path.moveTo(startX, startY);
                }
                processed = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // A move that did not follow a down on this tool is consumed and ignored.
                if (!tool.isTouching)
                    return true;

                currentX = x;
                currentY = y;
                if (tool.mode == DrawMode.doodle) {
                    // Only a changed position adds a point, so the path never holds the same point
                    // twice in a row.
                    if (currentX != tool.points.get(tool.points.size() - 1).x || currentY != tool.points.get(tool.points.size() - 1).y) {
                        tool.points.add(new PointF(currentX, currentY));
                        tool.path.lineTo(currentX, currentY);
                    }
                    // A single point draws nothing, so the redraw waits until there is a second
                    // point.
                    if (tool.points.size() > 1)
                        tool.view.redrawAll(false);
                } else {
                    updateRect();
                    tool.view.redrawAll(false);
                }
                processed = true;
                break;
            case MotionEvent.ACTION_UP:
                if (!tool.isTouching)
                    return true;

                currentX = x;
                currentY = y;
                if (tool.mode == DrawMode.doodle) {
                    if (currentX != tool.points.get(tool.points.size() - 1).x || currentY != tool.points.get(tool.points.size() - 1).y) {
                        tool.points.add(new PointF(currentX, currentY));
                        tool.path.lineTo(currentX, currentY);
                    }
                    // A tap without movement leaves just one point. The tool then stays
                    // unfinished, and the next down starts the stroke over.
                    if (tool.points.size() > 1) {
                        tool.finished = true;
                        tool.view.redrawAll(true);
                    }
                } else {
                    // The drag must span more than 10dp diagonally, measured in image coordinates,
                    // to commit the rectangle. Shorter drags redraw without it and leave the tool
                    // unfinished.
                    if (Math.sqrt((currentX - startX) * (currentX - startX) + (currentY - startY) * (currentY - startY)) > ImageUtils.dpToPx(tool.context, 10)) {
                        updateRect();
                        tool.finished = true;
                        tool.selected = true;
                        tool.view.redrawAll(true);
                    } else
                        tool.view.drawEffect(null);
                }
                processed = true;
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancel is consumed but changes no state.
                processed = true;
                break;
        }
        return processed;
    }
}
