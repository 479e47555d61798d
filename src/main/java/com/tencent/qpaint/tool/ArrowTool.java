/*
 * Draws one arrow between a start point and an end point as a filled closed path, and keeps a
 * wider hit path for picking it by touch. The touch listener sets the endpoints, and each later
 * change to them (dragHandle, moveStart, moveEnd, onResize) rebuilds both paths. buildArrowPath
 * also recomputes offsetX and offsetY, which place the two handle circles just beyond each
 * endpoint. For that reason the handle tests rebuild it before they measure. Each stroke width
 * preset maps to an arrowSize, which scales the head in dp.
 */
package com.tencent.qpaint.tool;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;

import com.tencent.qpaint.QPaintView;
import com.tencent.qpaint.util.ImageUtils;

public class ArrowTool extends PaintTool {

    float startX;
    float startY;
    float endX;
    float endY;
    Path arrowPath;
    Path hitPath;
    /**
     * Offset set as a side effect of buildArrowPath. It is two thirds of handleSize along the unit
     * vector from end to start.
     */
    private float offsetX = 0;
    private float offsetY = 0;
    /**
     * Factor for the head size: the inner points of the head sit 3 times and the barb tips 5 times
     * this many dp from the tip.
     */
    float arrowSize = 10;

    private static final String TAG = ArrowTool.class.getSimpleName();

    public ArrowTool(QPaintView paintView, Context ctx) {
        super(paintView, ctx);
        strokePaint.setStyle(Paint.Style.FILL_AND_STROKE);

    }

    /**
     * dx, dy point from the tip back to the tail. Rotating that vector by ±15° and ±30° and
     * scaling it to 3·size and 5·size dp gives the inner points and the barb tips around endX,
     * endY. Closing the path joins the last inner point back to the tail, which gives a tapered
     * shaft. With size 10 the inner points are 30 dp and the barb tips 50 dp from the tip.
     */
    final Path buildArrowPath(float size) {
        Path path = new Path();

        path.moveTo(startX, startY);
        float dx = startX - endX;
        float dy = startY - endY;
        double length = Math.sqrt(dx * dx + dy * dy);

        // Example: handleSize 30, start (0,0), end (30,40). The length is 50, offsetX =
        // -30·60/3/50 = -12 and offsetY = -16. The start handle lands at (-12,-16) and the end
        // handle at (42,56), each 20 px beyond its endpoint.
        offsetX = (float) ((dx * handleSize * 2f) / 3f / length);
        offsetY = (float) ((dy * handleSize * 2f) / 3f / length);

        double[] vec = rotateVector(dx, dy, -(Math.PI / 12), true, ImageUtils.dpToPx(context, 3 * size));
        path.lineTo(endX + (float) vec[0], endY + (float) vec[1]);

        vec = rotateVector(dx, dy, -(Math.PI / 6), true, ImageUtils.dpToPx(context, 5 * size));
        path.lineTo(endX + (float) vec[0], endY + (float) vec[1]);

        path.lineTo(endX, endY);

        vec = rotateVector(dx, dy, (Math.PI / 6), true, ImageUtils.dpToPx(context, 5 * size));
        path.lineTo(endX + (float) vec[0], endY + (float) vec[1]);

        vec = rotateVector(dx, dy, (Math.PI / 12), true, (ImageUtils.dpToPx(context, 3 * size)));
        path.lineTo(endX + (float) vec[0], endY + (float) vec[1]);

        path.close();

        return path;
    }

    /**
     * Builds a wedge from a short crosswise segment at the tail out to the barb tips. The barbs
     * are lengthened by lineWidth, so taps just outside the drawn head still count. Here dx, dy
     * run from start to end, so -dx, -dy point back from the tip.
     */
    final Path buildHitPath(float size) {
        double angle;

        // The half-width has a floor of 5: a stroke width of 5 gives 2.5, which is raised to 5.
        float lineWidth = strokePaint.getStrokeWidth() / 2;
        if (lineWidth < 5) {
            lineWidth = 5;
        }
        Path path = new Path();
        float dx = endX - startX;
        float dy = endY - startY;
        angle = Math.PI / 2;
        // Rotating by 90° gives the perpendicular that widens the tail end of the hit area.
        double[] vec = rotateVector(dx, dy, angle, true, lineWidth);

        path.moveTo(startX + (float) vec[0], startY + (float) vec[1]);
        path.lineTo(startX - (float) vec[0], startY - (float) vec[1]);

        vec = rotateVector(-dx, -dy, (Math.PI / 6), true, ImageUtils.dpToPx(context, 5 * size) + lineWidth);
        path.lineTo((endX + (float) vec[0]), (endY + (float) vec[1]));
        path.lineTo(endX, endY);

        vec = rotateVector(-dx, -dy, -(Math.PI / 6), true, ImageUtils.dpToPx(context, 5 * size) + lineWidth);
        path.lineTo(endX + (float) vec[0], endY + (float) vec[1]);

        path.close();

        return path;
    }

    /**
     * The box covers only the two endpoints. Head width and handles are not included.
     */
    @Override
    public RectF getBounds() {
        RectF rect = new RectF();
        if (startX < endX) {
            rect.left = startX;
            rect.right = endX;
        } else {
            rect.left = endX;
            rect.right = startX;
        }

        if (startY < endY) {
            rect.top = startY;
            rect.bottom = endY;
        } else {
            rect.top = endY;
            rect.bottom = startY;
        }
        return rect;
    }

    @Override
    public boolean hitTest(int x, int y) {
            return containsPoint(x, y);
    }

    public void setArrowSize(float arrowSize) {
        this.arrowSize = arrowSize;
    }

    /**
     * Moves the whole arrow by shifting both endpoints by the same amount.
     */
    @Override
    public void dragHandle(float dx, float dy) {
        startX += dx;
        startY += dy;
        endX += dx;
        endY += dy;
        arrowPath = buildArrowPath(arrowSize);
        hitPath = buildHitPath(arrowSize);
    }

    @Override
    public boolean isNearHandle(float px, float py) {
        return isOnStartHandle(px, py) || isOnEndHandle(px, py);
    }

    /**
     * The result of buildArrowPath is not kept. The call is there only to refresh offsetX and
     * offsetY for the current endpoints. A touch counts if it is within handleSize of the handle
     * centre, which is twice the drawn radius.
     */
    public boolean isOnStartHandle(float px, float py) {
        buildArrowPath(arrowSize);
        float dx = px - (startX + offsetX);
        float dy = py - (startY + offsetY);
        double d = Math.sqrt(dx * dx + dy * dy);

        return d < handleSize;
    }

    public boolean isOnEndHandle(float px, float py) {
        buildArrowPath(arrowSize);
        float dx = px - (endX - offsetX);
        float dy = py - (endY - offsetY);
        double d = Math.sqrt(dx * dx + dy * dy);

        return d < handleSize;
    }

    @Override
    public void onResize(float delta) {
        arrowPath = buildArrowPath(arrowSize);
        hitPath = buildHitPath(arrowSize);
    }

    @Override
    public void setColor(int c) {
        super.setColor(c);
    }

    @Override
    public void setAlpha(int a) {
        super.setAlpha(a);
    }

    /**
     * Nothing is drawn until the listener first builds arrowPath.
     */
    @Override
    public void draw(Canvas canvas) {
        if (arrowPath != null) {
            canvas.drawPath(arrowPath, strokePaint);
            if (selected && !handleHidden) {
                canvas.drawCircle(startX + offsetX, startY + offsetY, handleSize / 2.0F, fillPaint);
                canvas.drawCircle(endX - offsetX, endY - offsetY, handleSize / 2.0F, fillPaint);
            }
        }
    }

    @Override
    public boolean containsPoint(int x, int y) {
        hitPath = buildHitPath(arrowSize);

        // computeBounds overwrites the view-sized rect with the hit path's own bounds, so the clip
        // region fits the path exactly.
        RectF bounds = new RectF(0, 0, view.getWidth(), view.getHeight());
        hitPath.computeBounds(bounds, true);
        Region region = new Region();

        region.setPath(hitPath, new Region((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom));
        return region.contains(x, y);
    }

    /**
     * Applies a standard 2D rotation by theta radians, then rescales the result to length amount.
     * For example, (1,0) rotated by π/2 with amount 5 gives (0,5).
     */
    public double[] rotateVector(float x, float y, double theta, boolean normalize, double amount) {
        double[] newVector = new double[2];
        double xPrime = x * Math.cos(theta) - y * Math.sin(theta);
        double yPrime = x * Math.sin(theta) + y * Math.cos(theta);
        // Without normalization the result stays (0, 0)
        if (normalize) {
            double len = Math.sqrt(xPrime * xPrime + yPrime * yPrime);
            newVector[0] = xPrime / len * amount;
            newVector[1] = yPrime / len * amount;
        }
        return newVector;
    }

    @Override
    public PaintTool copy() {
        ArrowTool copy = new ArrowTool(view, context);
        copyTo(copy);
        copy.startX = startX;
        copy.startY = startY;
        copy.endX = endX;
        copy.endY = endY;
        copy.arrowPath = new Path(arrowPath);
        copy.hitPath = new Path(hitPath);
        copy.offsetX = offsetX;
        copy.offsetY = offsetY;
        copy.arrowSize = this.arrowSize;

        return copy;
    }

    /**
     * Exactly three preset widths are matched, by exact float equality. Any other width gets
     * stroke 20 and size 15. The new size shows up when the paths are next rebuilt.
     */
    @Override
    public void setStrokeWidth(float width) {
        float size = 10;
        if (width == widthSmall) {
            strokePaint.setStrokeWidth(5);
            size = 3;

        } else if (width == widthMiddle) {
            strokePaint.setStrokeWidth(10);
            size = 6;

        } else if (width == widthLarge) {
            strokePaint.setStrokeWidth(15);
            size = 10;

        } else {
            strokePaint.setStrokeWidth(20);
            size = 15;
        }
        setArrowSize(size);

    }

    /**
     * Moves only the tail, so the tip stays fixed.
     */
    public void moveStart(float dx, float dy) {
        startX += dx;
        startY += dy;
        arrowPath = buildArrowPath(arrowSize);
        hitPath = buildHitPath(arrowSize);
    }

    public void moveEnd(float dx, float dy) {
        endX += dx;
        endY += dy;
        arrowPath = buildArrowPath(arrowSize);
        hitPath = buildHitPath(arrowSize);
    }

    /**
     * Installs a new arrow touch listener on the view, so that the next gesture defines this
     * arrow.
     */
    @Override
    public void initListener() {
        touchListener = new ArrowTouchListener(this);
        view.setListener(touchListener);
    }

}
