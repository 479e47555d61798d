/*
 * Cuts a rectangular piece out of the current picture into its own bitmap and lets it be moved,
 * scaled and rotated as an object. setPicInfo must be called before setSelectionRect: the
 * selection is clamped to the picture and cropped into drawInfo only when a picture is set. After
 * that, dragHandle, onScale and onZoom change drawInfo's transform. draw paints the piece and,
 * while it is selected, its outline and one round handle. The tool installs no touch listener of
 * its own.
 */
package com.tencent.qpaint.tool;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;

import com.tencent.qpaint.BitmapTransform;
import com.tencent.qpaint.QPaintView;

/**
 * 图片移动工具
 */
public class ImageMoveTool extends PaintTool {
    /**
     * The picture the piece is cut from; its matrix maps bitmap pixels into the coordinates the
     * selection rectangle uses.
     */
    private BitmapTransform picInfo;
    private RectF selectionRect;
    /**
     * Holds the cut-out bitmap and its current transform, outline, corner points and centre.
     */
    private BitmapTransform drawInfo = new BitmapTransform();
    private RectF tmpRect = new RectF();
    private boolean showRect = false;

    public ImageMoveTool(QPaintView v, Context context) {
        super(v, context);
    }

    @Override
    public void setStrokeWidth(float w) {
        strokePaint.setStrokeWidth(w);
    }

    // Limits the selection to the picture's bounds in bitmap coordinates.
    private void clampToPic() {
        Matrix inv = new Matrix();
        picInfo.matrix.invert(inv);
        // Example: with a matrix that scales by 2 and a 400 px wide bitmap, a selection from x -20
        // to 900 maps to -10..450, clamps to 0..400 and maps back to 0..800.
        inv.mapRect(tmpRect, selectionRect);
        if (tmpRect.left < 0)
            tmpRect.left = 0;
        if (tmpRect.right > picInfo.bitmap.getWidth())
            tmpRect.right = picInfo.bitmap.getWidth();
        if (tmpRect.top < 0)
            tmpRect.top = 0;
        if (tmpRect.bottom > picInfo.bitmap.getHeight())
            tmpRect.bottom = picInfo.bitmap.getHeight();

        // Writes the clamped result back into selectionRect in place, so the RectF the caller
        // passed in changes as well.
        picInfo.matrix.mapRect(selectionRect, tmpRect);
    }

    @Override
    public void dragHandle(float dx, float dy) {
        drawInfo.translate(dx, dy);
    }

    @Override
    public void draw(Canvas canvas) {
        if (picInfo != null) {
            canvas.drawBitmap(drawInfo.bitmap, drawInfo.matrix, null);
            if (selected) {
                canvas.drawPath(drawInfo.outline, outlinePaint);
                if (!handleHidden)
                    canvas.drawCircle(drawInfo.corners[4], drawInfo.corners[5], handleSize / 2, fillPaint);
            }
        }

        if (showRect)
            canvas.drawRect(selectionRect, outlinePaint);
    }

    public void setSelectionRect(RectF rect) {
        selectionRect = rect;
        if (picInfo != null) {
            clampToPic();
            // tmpRect now holds the clamped region in bitmap pixels. The cropped bitmap is then
            // moved to the selection's top-left corner.
            drawInfo.setBitmap(view.cropBitmap(tmpRect, selectionRect));
            drawInfo.translate(selectionRect.left, selectionRect.top);
        }
    }

    public void setShowRect(boolean show) {
        showRect = show;
    }

    @Override
    public void initListener() {
    }

    @Override
    public boolean hitTest(int x, int y) {
        return containsPoint(x, y);
    }

    @Override
    public boolean containsPoint(int x, int y) {
        RectF bounds = new RectF(0, 0, view.getWidth(), view.getHeight());
        // computeBounds overwrites the view-sized starting values with the outline's own bounding
        // box.
        drawInfo.outline.computeBounds(bounds, true);

        Region region = new Region();
        // The region is the outline limited to that box, so the test follows the rotated and
        // scaled shape rather than its box. Box edges are truncated to whole pixels.
        region.setPath(drawInfo.outline, new Region((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom));

        return region.contains(x, y);
    }

    @Override
    public void onScale(float scale) {
        drawInfo.scaleAtCenter(scale);
    }

    @Override
    public void onZoom(float angle) {
        drawInfo.rotateAtCenter(angle);
    }

    @Override
    public PaintTool copy() {
        ImageMoveTool dst = new ImageMoveTool(view, context);
        copyTo(dst);
        // The copy shares the source picture, while its transform and selection rectangle are new
        // objects.
        dst.picInfo = picInfo;
        dst.drawInfo = new BitmapTransform(drawInfo);
        dst.selectionRect = new RectF(selectionRect);
        dst.tmpRect = tmpRect;
        dst.showRect = showRect;
        return dst;
    }

    @Override
    public boolean isNearHandle(float x, float y) {
        float dx = x - drawInfo.corners[4];
        float dy = y - drawInfo.corners[5];
        // The touch radius is handleSize, twice the radius of the drawn handle circle centred on
        // corners[4], corners[5].
        return Math.sqrt(dx * dx + dy * dy) < handleSize;
    }

    @Override
    public PointF getCenter() {
        return new PointF(drawInfo.center.x, drawInfo.center.y);
    }

    public void setPicInfo(BitmapTransform data) {
        picInfo = data;
    }
}
