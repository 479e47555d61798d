/*
 * Sets up a crop overlay. The starting crop rectangle is the view's resized picture area when
 * there is one, and the whole view otherwise; a copy of that start is kept as the outer bounds.
 * The tool draws nothing in draw. Instead it paints through the view's drawCropOverlay, and a
 * CropHandleListener handles its touches.
 */
package com.tencent.qpaint.tool;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;

import com.tencent.qpaint.QPaintView;

public class CropTool extends PaintTool {
    /**
     * Computed once, when the class is initialized, from whatever handleSize holds at that moment;
     * later changes to handleSize do not update it.
     */
    static float minCropWidth = handleSize * 2;
    static float minCropHeight = handleSize * 2;
    protected boolean enabled = false;
    RectF picRect;
    RectF boundsRect;
    private Paint dashPaint;

    public CropTool(QPaintView v, Context context) {
        super(v, context);
        if (view.getResizedPicRect() != null) {
            RectF src = view.getResizedPicRect();
            picRect = new RectF(src);
        } else
            picRect = new RectF(0, 0, view.getWidth(), view.getHeight());
        boundsRect = new RectF(picRect);
        view.setCropRect(picRect);
        dashPaint = new Paint(fillPaint);
        // The dash pattern is 5 px on and 5 px off, starting at phase 1. It is set on a copy of
        // the fill paint, so fillPaint itself stays undashed.
        dashPaint.setPathEffect(new DashPathEffect(new float[]{5, 5, 5, 5}, 1));
        view.rebuildBase();
        drawDashedRect();
    }

    @Override
    public void setStrokeWidth(float width) {
    }

    @Override
    public void draw(Canvas canvas) {
    }

    @Override
    public boolean hitTest(int x, int y) {
        return false;
    }

    @Override
    public void initListener() {
        touchListener = new CropHandleListener(this);
        view.setListener(touchListener);
    }

    public void drawDashedRect() {
        // Passes half of handleSize, the same radius the image tools use when drawing their round
        // handles.
        view.drawCropOverlay(picRect, boundsRect, handleSize / 2, dashPaint, fillPaint);
    }

    @Override
    public boolean containsPoint(int x, int y) {
        return false;
    }

    @Override
    public boolean isNearHandle(float x, float y) {
        return false;
    }
}
