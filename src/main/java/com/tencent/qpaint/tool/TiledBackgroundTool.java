/*
 * Fills a clipped area of the view with the view's background bitmap, repeated in a grid from the
 * top-left corner. Nothing is drawn until setClipRect supplies an area. The tool installs no touch
 * listener, and its hit and handle tests always return false.
 */
package com.tencent.qpaint.tool;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.tencent.qpaint.QPaintView;

/**
 * 绘制背景瓷砖效果
 */
public class TiledBackgroundTool extends PaintTool {
    /**
     * The area the tiles are limited to; while it is null, draw paints nothing. setClipRect keeps
     * the caller's RectF object rather than a copy.
     */
    private RectF clipRect;

    public TiledBackgroundTool(QPaintView view, Context context) {
        super(view, context);
        strokePaint.setShader(null);
        strokePaint.setStyle(Paint.Style.FILL);
        strokePaint.setColor(view.getBgColor());
    }

    @Override
    public void setStrokeWidth(float w) {
        strokePaint.setStrokeWidth(w);
    }

    @Override
    public void draw(Canvas canvas) {
        if (clipRect != null) {
            canvas.save();
            // The tile loop covers the whole view, and the clip keeps only the part inside
            // clipRect. restore removes the clip before later drawing.
            canvas.clipRect(clipRect);
            drawTiles(canvas);
            canvas.restore();
        }
    }

    private void drawTiles(Canvas canvas) {
        int w = view.bgBitmap.getWidth();
        int h = view.bgBitmap.getHeight();
        // The loops run up to and including xCount and yCount, so a partial tile covers the
        // remainder. For example, a 1000 px view with 300 px tiles gives xCount 3 and tiles at 0,
        // 300, 600 and 900.
        int xCount = view.getWidth() / w;
        int yCount = view.getHeight() / h;
        for (int x = 0; x <= xCount; ++x)
            for (int y = 0; y <= yCount; ++y)
                canvas.drawBitmap(view.bgBitmap, x * w, y * h, null);
    }

    @Override
    public boolean hitTest(int x, int y) {
        return false;
    }

    @Override
    public void initListener() {
    }

    @Override
    public boolean containsPoint(int x, int y) {
        return false;
    }

    public void setClipRect(RectF rect) {
        clipRect = rect;
    }

    @Override
    public boolean isNearHandle(float x, float y) {
        return false;
    }
}
