/*
 * Holds freehand strokes in three forms. The original paths are in strokes, their sampled points
 * in points, and copies mapped through a RectTransform in transformedPaths, which is what draw
 * renders. Dragging, scaling and rotating change the transform and then rebuild every transformed
 * path from the originals. scaledPaint keeps the drawn width equal to the base width times the
 * transform scale. hitTest checks the transform outline, while containsPoint maps the tap back
 * into stroke space and checks padded boxes around each segment.
 */
package com.tencent.qpaint.tool;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Handler;

import com.tencent.qpaint.QPaintView;
import com.tencent.qpaint.RectTransform;

import java.util.ArrayList;
import java.util.List;

public class StrokeTool extends PaintTool {

    RectTransform transform;
    private final int type = 0;
    List<Path> strokes;
    /**
     * One point list per stroke in untransformed coordinates. The listener adds only strokes with
     * two or more points.
     */
    List<List<PointF>> points;
    /**
     * While a stroke is being drawn, the listener also puts the live, unmapped path here so that
     * it shows at once.
     */
    List<Path> transformedPaths;
    private Paint scaledPaint;
    boolean waitingForLongPress;
    boolean longPressed;
    /**
     * A queued message 0 on this handler is the pending finish-and-select check.
     */
    Handler longPressHandler;

    public StrokeTool(QPaintView view, Context ctx) {
        super(view, ctx);

        transform = new RectTransform();
        strokes = new ArrayList<>();

        points = new ArrayList<>();
        transformedPaths = new ArrayList<>();

        waitingForLongPress = false;
        longPressed = false;
        longPressHandler = new LongPressHandler(this);

        context = ctx;
        strokePaint.setStrokeJoin(Paint.Join.BEVEL);
        // scaledPaint is the paint draw() uses. Its width is the base width times
        // transform.scale.
        scaledPaint = new Paint(strokePaint);
    }

    @Override
    public PaintTool copy() {
        StrokeTool copy = new StrokeTool(view, context);
        copyTo(copy);

        copy.transform = new RectTransform(transform);

        // don't deep copy original strokes
        copy.strokes = strokes;

        copy.points = new ArrayList<>();
        for (List<PointF> l : points) {
            List<PointF> list = new ArrayList<>();
            for (PointF p : l) {
                PointF newPoint = new PointF(p.x, p.y);
                list.add(newPoint);
            }
            copy.points.add(list);
        }

        for (Path p : transformedPaths) {
            copy.transformedPaths.add(new Path(p));
        }

        copy.scaledPaint = new Paint(scaledPaint);
        copy.waitingForLongPress = waitingForLongPress;
        copy.longPressed = longPressed;
        return copy;
    }

    @Override
    public void setStrokeWidth(float width) {
        strokePaint.setStrokeWidth(width);
        scaledPaint.setStrokeWidth(width * transform.scale);
    }

    @Override
    public RectF getBounds() {
        RectF rect = new RectF();
        // With no points the result stays inverted (left 10000, right -10000). Points are mapped
        // through the current matrix, so the bounds are in transformed coordinates.
        float left = 10000, right = -10000, top = 10000, bottom = -10000;

        for (List<PointF> l : points) {
            for (PointF p : l) {
                float pts[] = {p.x, p.y};
                transform.matrix.mapPoints(pts);
                if (left > pts[0]) {
                    left = pts[0];
                }
                if (right < pts[0]) {
                    right = pts[0];
                }

                if (top > pts[1]) {
                    top = pts[1];
                }
                if (bottom < pts[1]) {
                    bottom = pts[1];
                }
            }
        }
        rect.left = left;
        rect.right = right;
        rect.top = top;
        rect.bottom = bottom;
        return rect;
    }

    @Override
    public PointF getCenter() {
        return new PointF(transform.center.x, transform.center.y);
    }

    /**
     * The region is clipped to the outline's own bounds, and the tap is tested against the filled
     * outline.
     */
    @Override
    public boolean hitTest(int x, int y) {
            float[] pts = {x, y};
            RectF rect = new RectF(0, 0, view.getWidth(), view.getHeight());
            transform.outline.computeBounds(rect, true);
            Region region = new Region();
            region.setPath(transform.outline, new Region((int)rect.left, (int)rect.top, (int)rect.right, (int)rect.bottom));
            return region.contains((int)pts[0], (int)pts[1]);
    }

    /**
     * Translation does not change the scale, so scaledPaint keeps its width here.
     */
    @Override
    public void dragHandle(float dx, float dy) {
        transform.translate(dx, dy);
        transformedPaths.clear();
        for (Path s : strokes) {
            Path path = new Path();
            s.transform(transform.matrix, path);
            transformedPaths.add(path);
        }

    }

    /**
     * Example: a base width of 8 with transform.scale 1.5 is drawn 12 wide.
     */
    @Override
    public void onScale(float scale) {
        transform.scaleAtCenter(scale);
        transformedPaths.clear();
        for (Path s : strokes) {
            Path path = new Path();
            s.transform(transform.matrix, path);
            transformedPaths.add(path);
        }
        scaledPaint.setStrokeWidth(strokePaint.getStrokeWidth() * transform.scale);
    }

    /**
     * The only handle is the transform corner stored at corners[4] and corners[5].
     */
    @Override
    public boolean isNearHandle(float px, float py) {
        float dx = px - transform.corners[4];
        float dy = py - transform.corners[5];
        double d = Math.sqrt(dx * dx + dy * dy);
        return d < handleSize;
    }

    /**
     * Each call grows the transform by half of delta.
     */
    @Override
    public void onResize(float delta) {
        transform.inflate(delta / 2);
    }

    /**
     * Rotates the transform by degs around its centre and then rebuilds the mapped paths.
     */
    @Override
    public void onZoom(float degs) {
        transform.rotateAtCenter(degs);
        transformedPaths.clear();
        for (Path s : strokes) {
            Path path = new Path();
            s.transform(transform.matrix, path);
            transformedPaths.add(path);
        }
    }

    @Override
    public void setColor(int c) {
        super.setColor(c);
        scaledPaint.setColor(c);
    }

    @Override
    public void setAlpha(int a) {
        super.setAlpha(a);
        // The new copy keeps the drawn width in step with the scale, as onScale does.
        scaledPaint = new Paint(strokePaint);
        scaledPaint.setStrokeWidth(strokePaint.getStrokeWidth() * transform.scale);
    }

    public boolean isWaitingForLongPress() {
        return waitingForLongPress;
    }

    @Override
    public boolean containsPoint(int x, int y) {
        // Tolerance is half the stroke width, but at least 10
        float offset = 10;
        float halfWidth = strokePaint.getStrokeWidth() / 2;
        // Examples: a width of 30 gives a tolerance of 15, and a width of 12 gives 10.
        if (!(halfWidth < 10)) {
            offset = halfWidth;
        }
        // The inverse matrix maps the tap back into the unmapped space in which points are stored.
        // The result is then truncated to int.
        Matrix invertedMatrix = new Matrix();
        transform.matrix.invert(invertedMatrix);
        float[] pts = {x, y};
        invertedMatrix.mapPoints(pts);

        int tx = (int) pts[0];
        int ty = (int) pts[1];

        // Single-point strokes are skipped, and the loop returns on the first segment whose box
        // holds the tap.
        for (List<PointF> l : points) {
            if (l.size() > 1) {
                PointF p1 = l.get(0);
                for (int i = 1; i < l.size(); i++) {
                    PointF p2 = l.get(i);
                    if (isInsideBox(tx, ty, p1, p2, offset)) {
                        return true;
                    }
                    p1 = p2;
                }
            }
        }

        return false;
    }

    /**
     * Tests against the segment's bounding box padded by radius, using strict inequalities, not
     * the distance to the line. For p1 (0,0), p2 (100,100) and radius 10, the point (90,10) is
     * accepted.
     */
    private boolean isInsideBox(int tx, int ty, PointF p1, PointF p2, float radius) {
        float left, right, top, bottom;
        if (p1.x < p2.x) {
            left = p1.x - radius;
            right = p2.x + radius;
        } else {
            left = p2.x - radius;
            right = p1.x + radius;
        }

        if (p1.y < p2.y) {
            top = p1.y - radius;
            bottom = p2.y + radius;
        } else {
            top = p2.y - radius;
            bottom = p1.y + radius;
        }

        if (tx > left && tx < right && ty > top && ty < bottom) {
            return true;
        }
        return false;
    }

    @Override
    public void draw(Canvas canvas) {
        if (transform != null) {
            for (Path s : transformedPaths) {
                canvas.drawPath(s, scaledPaint);
            }

            if (selected) {

                canvas.drawPath(transform.outline, outlinePaint);
                if (!handleHidden) {
                    canvas.drawCircle(transform.corners[4], transform.corners[5], handleSize / 2.0F, fillPaint);
                }
            }
        }
    }

    @Override
    public void initListener() {
        touchListener = new StrokeTouchListener(this);
        view.setListener(touchListener);
    }

    /**
     * True while a finish check is queued and has not yet marked the tool long-pressed.
     */
    public boolean isLongPressPending() {
        boolean r = !longPressed && longPressHandler.hasMessages(0);
        return r;

    }
}
