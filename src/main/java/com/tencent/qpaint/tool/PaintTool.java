/*
 * Base class for every drawing tool on the paint view. It holds the view and context, three paints
 * and the selected, handle-hidden and finished flags. The stroke paint carries the tool's own
 * colour, alpha and width; the outline and fill paints draw selection visuals. Subclasses supply
 * drawing, hit tests and a touch listener. The scale, rotation, resize and drag callbacks do
 * nothing here. copyTo carries this state over into a copy.
 */
package com.tencent.qpaint.tool;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import com.tencent.qpaint.QPaintView;
import com.tencent.qpaint.TouchDelegate;
import com.tencent.qpaint.util.ImageUtils;

public abstract class PaintTool {
    public static float widthSmall;
    public static float widthMiddle;
    public static float widthLarge;
    public static float widthXLarge;
    public static float previewDiameter;
    public static int colorPink = 0xffff0f0f;
    public static int colorYellow = 0xffffff4f;
    public static int colorBlue = 0xff4f80ff;
    public static int colorGreen = 0xff54f354;
    public static int colorWhite = 0xffffffff;
    public static int colorBlack = 0xff000000;
    public static int colorLightGray = 0xffd7d7d7;
    public static int colorRed = 0xffff0000;
    public static int halfAlpha = 128;
    public static int fullAlpha = 0xff;
    /**
     * Static, so every tool's construction resets it for all tools to 18 dp in pixels.
     */
    protected static float handleSize = 0;
    public QPaintView view;
    public boolean isTouching;
    protected TouchDelegate touchListener;
    protected Context context;
    protected Paint strokePaint = new Paint();
    protected Paint outlinePaint = new Paint();
    protected Paint fillPaint = new Paint();
    protected boolean selected = false;
    protected boolean handleHidden = false;
    protected boolean finished = false;

    public PaintTool(QPaintView view, Context context) {
        this.view = view;
        this.context = context;
        handleSize = ImageUtils.dpToPx(context, 18);
        strokePaint.setShader(null);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);

        outlinePaint.setColor(0xff00ffff);
        outlinePaint.setStrokeWidth(ImageUtils.dpToPx(context, 1));
        if (this instanceof ArrowTool)
            outlinePaint.setStyle(Paint.Style.FILL);
        else
            outlinePaint.setStyle(Paint.Style.STROKE);

        fillPaint.setColor(0xff00ffff);
        fillPaint.setStyle(Paint.Style.FILL);
        // Called before the subclass constructor body and its field initializers run, so an
        // override must not depend on subclass fields.
        initListener();
    }

    public abstract void setStrokeWidth(float width);

    public abstract void initListener();

    public void setColor(int color) {
        strokePaint.setColor(color);
    }

    public void setAlpha(int a) {
        strokePaint.setAlpha(a);
    }

    public abstract void draw(Canvas canvas);

    public abstract boolean hitTest(int x, int y);

    /**
     * Returns null unless a subclass overrides it, as do getBounds and getCenter below.
     */
    public PaintTool copy() {
        return null;
    }

    public void setSelected(boolean select) {
        selected = select;
    }

    public void setHandleHidden(boolean h) {
        handleHidden = h;
    }

    public void onScale(float scale) {
    }

    public void onZoom(float angle) {
    }

    public void onResize(float value) {
    }

    public RectF getBounds() {
        return null;
    }

    public void dragHandle(float x, float y) {
    }

    public abstract boolean containsPoint(int x, int y);

    public abstract boolean isNearHandle(float x , float y);

    public PointF getCenter() {
        return null;
    }

    public boolean isSelected() {
        return selected;
    }

    public int getColor() {
        return strokePaint.getColor();
    }

    public int getAlpha() {
        return strokePaint.getAlpha();
    }

    public float getStrokeWidth() {
        return strokePaint.getStrokeWidth();
    }

    /**
     * The paints are duplicated, so changing the copy's colour or width leaves this tool
     * unchanged, while view and context are shared. The touch listener is not copied; the copy
     * keeps the one its own constructor built.
     */
    public void copyTo(PaintTool dst) {
        dst.context = context;
        dst.view = view;
        dst.strokePaint = new Paint(strokePaint);
        dst.outlinePaint = new Paint(outlinePaint);
        dst.fillPaint = new Paint(fillPaint);
        dst.selected = selected;
        dst.handleHidden = handleHidden;
        dst.isTouching = isTouching;
        dst.finished = finished;
    }
}
