/*
 * Turns a one-finger drag into a selection rectangle for ImageTransformTool. On each move the box
 * is rebuilt from the down point and the current point and shown live. On release it is committed
 * only if it is large enough and overlaps the picture; the tool then takes the view's picture and
 * is marked finished and selected. A release that does not commit clears the effect layer.
 */
package com.tencent.qpaint.tool;

import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.qpaint.BitmapTransform;
import com.tencent.qpaint.TouchDelegate;

/**
 * Drag-to-select for ImageTransformTool, in picture coordinates.
 */
class ImageTransformTouchListener implements TouchDelegate {
    final ImageTransformTool tool;
    private float currentX;
    private float currentY;
    private float downX;
    private float downY;
    /**
     * Passed by reference to the tool's setSelectionRect, so the tool's selectionRect is this same
     * object and each computeRect rewrites it.
     */
    final RectF rect;
    float left;
    float top;
    float right;
    float bottom;

    ImageTransformTouchListener(ImageTransformTool tool) {
        this.tool = tool;
        this.rect = new RectF();
    }

    private boolean computeRect() {
        // A drag with zero width or zero height returns false and leaves rect unchanged.
        if (currentX == downX || currentY == downY)
            return false;

        if (downX < currentX) {
            left = downX;
            right = currentX;
        } else {
            left = currentX;
            right = downX;
        }

        if (downY < currentY) {
            top = downY;
            bottom = currentY;
        } else {
            top = currentY;
            bottom = downY;
        }

        rect.set(left, top, right, bottom);
        // The box is rejected only when both sides are under 10. A 5 by 40 box still counts.
        return !(rect.width() < 10 && rect.height() < 10);
    }

    @Override
    public boolean handleTouch(View v, MotionEvent ev) {
        boolean processed = false;
        // Converts view pixels to picture coordinates. For example, a touch at x 250 with offsetX
        // 50 and scale 2 becomes 100.
        float x = (ev.getX() - tool.view.offsetX) / tool.view.scale;
        float y = (ev.getY() - tool.view.offsetY) / tool.view.scale;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                currentX = downX = x;
                currentY = downY = y;
                // A new gesture starts without the last one's box.
                rect.setEmpty();
                tool.showRect = true;
                processed = true;
                break;
            case MotionEvent.ACTION_MOVE:
                currentX = x;
                currentY = y;
                // The result is ignored here, so the tool receives rect as last computed in this
                // gesture, empty until the drag has both width and height.
                computeRect();
                tool.setSelectionRect(rect);
                tool.view.redrawAll(false);
                processed = true;
                break;
            case MotionEvent.ACTION_CANCEL:
                tool.showRect = false;
                tool.view.redrawAll(false);
                processed = true;
                break;
            case MotionEvent.ACTION_UP:
                currentX = x;
                currentY = y;
                tool.showRect = false;
                if (computeRect()) {
                    BitmapTransform info = tool.view.getPicInfo();
                    // Tests whether the box overlaps the picture's unrotated extent, its bitmap
                    // size times scale around its centre. Example: box centre x 100 and width 40
                    // against picture centre x 300 and scaled width 200 gives 200, which is not
                    // under (40 + 200) / 2 = 120, so the box is rejected.
                    if (Math.abs(rect.centerX() - info.center.x) < (rect.width() + info.bitmap.getWidth() * info.scale) / 2
                            && Math.abs(rect.centerY() - info.center.y) < (rect.height() + info.bitmap.getHeight() * info.scale) / 2) {
                        // picInfo is assigned only here. Until then, setSelectionRect calls made
                        // during moves just store the rectangle without cropping.
                        tool.picInfo = tool.view.getPicInfo();
                        tool.setSelectionRect(rect);
                        tool.finished = true;
                        tool.selected = true;
                        tool.view.redrawAll(true);
                        processed = true;
                    } else
                        tool.view.drawEffect(null);
                } else {
                    tool.view.drawEffect(null);
                    processed = true;
                }
                break;
        }
        return processed;
    }
}
