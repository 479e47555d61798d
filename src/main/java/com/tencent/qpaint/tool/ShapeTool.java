/*
 * Represents a line, rectangle or oval drawn on the paint view, in hollow or filled form. A line
 * is described by its start and end points. The other shapes are described by bounds plus a
 * rotation in degrees about the bounds centre, and strokeBounds is bounds grown by half the stroke
 * width. ShapeDragListener fills in the points and bounds while a shape is being created;
 * afterwards dragHandle, resizeBy, onZoom, alignRotation and finishRotate move, resize and rotate
 * it. Hit tests undo the rotation by turning the touch point by -rotation about the centre, then
 * compare it with the unrotated box.
 */
package com.tencent.qpaint.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.tencent.qpaint.QPaintView;
import com.tencent.qpaint.R;
import com.tencent.qpaint.util.ImageUtils;

public class ShapeTool extends PaintTool {
	private ShapeType shapeType;
	float startX;
	float startY;
	float endX;
	float endY;
	/**
	 * ShapeDragListener writes this box for every shape type, but drawing and hit tests for a line
	 * use the endpoints instead.
	 */
	RectF bounds = new RectF();
	/**
	 * This box is recomputed only by updateStrokeBounds, which leaves it unchanged for a line.
	 */
	private RectF strokeBounds = new RectF();
	/**
	 * The rotation in degrees, accumulated by onZoom.
	 */
	private float rotation = 0;
	/**
	 * These fields are static, so each new ShapeTool reloads the icon and every instance shares
	 * the latest copy.
	 */
	private static Bitmap rotateIcon;
	private static Rect rotateIconSrc;
	/**
	 * This is true after resizeBy and false after onZoom or finishRotate. While it is true, draw
	 * pivots on the top-left corner instead of the centre, so resizing the right and bottom edges
	 * leaves that corner fixed on screen.
	 */
	private boolean rotating = false;
	private Paint shapePaint;

	public ShapeTool(QPaintView view, ShapeType shapeType, Context context) {
		super(view, context);
		this.shapeType = shapeType;
		rotateIcon = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.btn_rotate);
		rotateIconSrc = new Rect(0, 0, rotateIcon.getWidth(),
				rotateIcon.getHeight());

		// Filled shapes switch to FILL before the copy below, so shapePaint inherits that style.
		if (this.shapeType == ShapeType.oval || this.shapeType == ShapeType.rect) {
			strokePaint.setStyle(Paint.Style.FILL);
		}
		// shapePaint draws the shape. setColor, setStrokeWidth and setAlpha keep it in step with
		// strokePaint.
		shapePaint = new Paint(strokePaint);
	}

	/**
	 * The perpendicular distance to the infinite line is |cross product| / length, and requiring
	 * both endpoint distances to be under the length keeps hits near the segment. For example,
	 * with start (0,0), end (10,0) and point (5,3), the distance is 3 and both endpoint distances
	 * are about 5.8. A zero-length line never hits.
	 */
	private boolean isNearLine(float x, float y, float margin) {
		float a = endX - startX;
		float b = endY - startY;
		float a1 = x - startX;
		float b1 = y - startY;
		double length = Math.sqrt(a * a + b * b);
		double dist = Math.abs(a * b1 - b * a1) / length;
		double dist1 = Math.sqrt((x - startX) * (x - startX) + (y - startY)
				* (y - startY));
		double dist2 = Math.sqrt((x - endX) * (x - endX) + (y - endY)
				* (y - endY));
		return dist < margin && dist1 < length && dist2 < length;
	}

	/**
	 * resizeBy can drag right past left or bottom past top; this swaps them back so width and
	 * height are not negative, then refreshes strokeBounds.
	 */
	private void normalizeBounds() {
		float left, right, top, bottom;
		if (bounds.left < bounds.right) {
			left = bounds.left;
			right = bounds.right;
		} else {
			left = bounds.right;
			right = bounds.left;
		}
		if (bounds.top < bounds.bottom) {
			top = bounds.top;
			bottom = bounds.bottom;
		} else {
			top = bounds.bottom;
			bottom = bounds.top;
		}
		bounds.left = left;
		bounds.right = right;
		bounds.top = top;
		bounds.bottom = bottom;

		updateStrokeBounds();
	}

	final void updateStrokeBounds() {
		// Half the stroke lies outside the geometric edge, so a 10-px stroke on bounds
		// (0,0,100,50) gives strokeBounds (-5,-5,105,55).
		float w = shapePaint.getStrokeWidth() / 2;
		switch (shapeType) {
		case rect_hollow:
		case rect:
		case oval_hollow:
		case oval:
			strokeBounds.left = bounds.left - w;
			strokeBounds.top = bounds.top - w;
			strokeBounds.right = bounds.right + w;
			strokeBounds.bottom = bounds.bottom + w;
			break;
		default:
			break;
		}
	}

	@Override
	public RectF getBounds() {
		RectF rc = new RectF();
		// For a line the box comes from the endpoints. For other shapes it is the axis-aligned box
		// of bounds turned about its centre, so a 100 by 20 box at 90 degrees gives a 20 by 100
		// box.
		if (shapeType == ShapeType.line) {
			if (startX < endX) {
				rc.left = startX;
				rc.right = endX;
			} else {
				rc.left = endX;
				rc.right = startX;
			}
			if (startY < endY) {
				rc.top = startY;
				rc.bottom = endY;
			} else {
				rc.top = endY;
				rc.bottom = startY;
			}
		} else {
			Matrix matrix = new Matrix();
			matrix.setRotate(-rotation, bounds.centerX(), bounds.centerY());
			matrix.mapRect(rc, bounds);
		}
		return rc;
	}

	@Override
	public void dragHandle(float dx, float dy) {
		// Moves the whole shape. Because rotation pivots on the bounds centre, which moves with
		// the box, the angle stays the same.
		if (isLine()) {
			startX += dx;
			startY += dy;
			endX += dx;
			endY += dy;
		} else {
			bounds.left += dx;
			bounds.right += dx;
			bounds.top += dy;
			bounds.bottom += dy;

			updateStrokeBounds();
		}
	}

	@Override
	public void setColor(int color) {
		super.setColor(color);
		shapePaint.setColor(color);
	}

	@Override
	public void draw(Canvas canvas) {
		if (shapeType == ShapeType.line) {
			canvas.drawLine(startX, startY, endX, endY, shapePaint);
			if (selected && !handleHidden) {
				canvas.drawCircle(startX, startY, handleSize / 2, fillPaint);
				canvas.drawCircle(endX, endY, handleSize / 2, fillPaint);
			}
		} else {
			canvas.save();
			// While a resize is in progress the pivot is the top-left corner; otherwise it is the
			// centre. finishRotate reconciles the two pivots.
			if (rotating) {
				canvas.rotate(rotation, bounds.left, bounds.top);
			} else {
				canvas.rotate(rotation, bounds.centerX(), bounds.centerY());
			}

			switch (shapeType) {
			case rect_hollow:
				canvas.drawRect(bounds, shapePaint);
				if (selected) {
					// When the shape is selected, an outline is drawn along with a dot on the
					// bottom-right corner. The rotate icon is centred on the top-right corner and
					// spans handleSize in each direction.
					canvas.drawRect(strokeBounds, outlinePaint);
					if (!handleHidden) {
						canvas.drawCircle(strokeBounds.right,
								strokeBounds.bottom, handleSize / 2, fillPaint);
						canvas.drawBitmap(rotateIcon, rotateIconSrc,
								new RectF(strokeBounds.right - handleSize,
										strokeBounds.top - handleSize,
										strokeBounds.right + handleSize,
										strokeBounds.top + handleSize), null);
					}
				}
				break;
			case rect:
				// A filled rect outlines bounds itself and places its handles on bounds corners,
				// unlike the other three types, which use strokeBounds.
				canvas.drawRect(bounds, shapePaint);
				if (selected) {
					canvas.drawRect(bounds, outlinePaint);
					if (!handleHidden) {
						canvas.drawCircle(bounds.right, bounds.bottom,
								handleSize / 2, fillPaint);
						canvas.drawBitmap(rotateIcon, rotateIconSrc,
								new RectF(bounds.right - handleSize, bounds.top
										- handleSize, bounds.right + handleSize,
										bounds.top + handleSize), null);
					}
				}
				break;
			case oval_hollow:
				canvas.drawOval(bounds, shapePaint);
				if (selected) {
					canvas.drawRect(strokeBounds, outlinePaint);
					if (!handleHidden) {
						canvas.drawCircle(strokeBounds.right,
								strokeBounds.bottom, handleSize / 2, fillPaint);
						canvas.drawBitmap(rotateIcon, rotateIconSrc,
								new RectF(strokeBounds.right - handleSize,
										strokeBounds.top - handleSize,
										strokeBounds.right + handleSize,
										strokeBounds.top + handleSize), null);
					}
				}
				break;
			case oval:
				canvas.drawOval(bounds, shapePaint);
				if (selected) {
					canvas.drawRect(strokeBounds, outlinePaint);
					if (!handleHidden) {
						canvas.drawCircle(strokeBounds.right,
								strokeBounds.bottom, handleSize / 2, fillPaint);
						canvas.drawBitmap(rotateIcon, rotateIconSrc,
								new RectF(strokeBounds.right - handleSize,
										strokeBounds.top - handleSize,
										strokeBounds.right + handleSize,
										strokeBounds.top + handleSize), null);
					}
				}
				break;
			default:
				break;
			}

			canvas.restore();
		}
	}

	@Override
	public boolean containsPoint(int x, int y) {
		// The touch tolerance is half the stroke width, but never less than 10 dp, so thin strokes
		// are still easy to hit.
		float extra = shapePaint.getStrokeWidth() / 2;

		if (extra < ImageUtils.dpToPx(context, 10)) {
			extra = ImageUtils.dpToPx(context, 10);
		}
		// Turning the point by -rotation about the centre undoes the drawn rotation, so the tests
		// below can use the unrotated box.
		Matrix matrix = new Matrix();
		matrix.setRotate(-rotation, bounds.centerX(), bounds.centerY());
		float[] pts = new float[] { x, y };
		matrix.mapPoints(pts);

		float halfWidth = bounds.width() / 2;
		float halfHeight = bounds.height() / 2;
		float x1 = pts[0] - bounds.centerX();
		float y1 = pts[1] - bounds.centerY();
		switch (shapeType) {
		case rect_hollow:
			// A hollow rect is hit only in a band around its frame. With bounds (0,0,100,100) and
			// extra 10, the point (50,5) hits and (50,50) does not.
			if (pts[0] > bounds.left - extra && pts[0] < bounds.right + extra
					&& pts[1] > bounds.top - extra
					&& pts[1] < bounds.bottom + extra) {
				if (pts[0] > bounds.left + extra
						&& pts[0] < bounds.right - extra
						&& pts[1] > bounds.top + extra
						&& pts[1] < bounds.bottom - extra) {
				} else {
					return true;
				}
			}
			break;
		case rect:
			if (pts[0] > strokeBounds.left - extra
					&& pts[0] < strokeBounds.right + extra
					&& pts[1] > strokeBounds.top - extra
					&& pts[1] < strokeBounds.bottom + extra) {
				return true;
			}
			break;
		case oval_hollow:

			float innerWidth = halfWidth - extra;
			float innerHeight = halfHeight - extra;
			float outerWidth = halfWidth + extra;
			float outerHeight = halfHeight + extra;
			// The scaled form (y1·a/b)² + x1² < a² is the same test as x1²/a² + y1²/b² < 1. For a
			// 100 by 60 oval with extra 10, the outer radii are 60,40 and the inner radii are
			// 40,20, so a point 45 right of the centre lies in the ring.
			if ((y1 * y1 * (outerWidth * outerWidth) / (outerHeight * outerHeight))
					+ (x1 * x1) < outerWidth * outerWidth) {
				if ((y1 * y1 * (innerWidth * innerWidth) / (innerHeight * innerHeight))
						+ (x1 * x1) > innerWidth * innerWidth) {
					return true;
				}
			}
			break;
		case oval:
			outerWidth = halfWidth + extra;
			outerHeight = halfHeight + extra;
			if ((y1 * y1 * (outerWidth * outerWidth) / (outerHeight * outerHeight))
					+ (x1 * x1) < outerWidth * outerWidth) {
				return true;
			}
			break;
		case line:
			// The raw x and y are used here because a line's endpoints are not rotated.
			if (isNearLine(x, y, extra)) {
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public PaintTool copy() {
		// Builds a fresh ShapeTool and then overwrites its geometry and paint with separate
		// copies, so editing either shape does not move or recolor the other.
		ShapeTool cp = new ShapeTool(view, shapeType, context);
		copyTo(cp);
		cp.shapeType = this.shapeType;
		cp.startX = this.startX;
		cp.startY = this.startY;
		cp.endX = this.endX;
		cp.endY = this.endY;
		cp.bounds = new RectF(bounds);
		cp.shapePaint = new Paint(shapePaint);
		cp.rotation = this.rotation;
		cp.strokeBounds = new RectF(this.strokeBounds);
		return cp;
	}

	@Override
	public void setStrokeWidth(float width) {
		strokePaint.setStrokeWidth(width);
		shapePaint.setStrokeWidth(width);
	}

	/**
	 * The screen delta is turned into the shape's own axes before the right and bottom edges grow.
	 * At rotation 90, a downward drag of (0,10) maps to (10,0) and widens the box by 10.
	 */
	public void resizeBy(float dx, float dy) {
		rotating = true;
		Matrix matrix = new Matrix();
		matrix.setRotate(-rotation);
		float[] pts = new float[] { dx, dy };
		matrix.mapPoints(pts);
		bounds.right += pts[0];
		bounds.bottom += pts[1];
		normalizeBounds();
	}

	@Override
	public void setAlpha(int alpha) {
		super.setAlpha(alpha);
		// shapePaint becomes a fresh copy of strokePaint, taking its style, width, color and
		// alpha.
		shapePaint = new Paint(this.strokePaint);
	}

	@Override
	public boolean hitTest(int x, int y) {
		switch (shapeType) {
		case rect_hollow:
		case rect:
		case oval_hollow:
		case oval:
			Matrix matrix = new Matrix();
			matrix.setRotate(-rotation, bounds.centerX(), bounds.centerY());
			float[] pts = new float[] { x, y };
			matrix.mapPoints(pts);
			if (pts[0] > strokeBounds.left && pts[0] < strokeBounds.right
					&& pts[1] > strokeBounds.top && pts[1] < strokeBounds.bottom) {
				return true;
			}
			break;
		case line:
			float extra = shapePaint.getStrokeWidth() / 2;
			if (extra < ImageUtils.dpToPx(context, 10)) {
				extra = ImageUtils.dpToPx(context, 10);
			}
			if (isNearLine(x, y, extra)) {
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public void initListener() {
		// Each call installs a new ShapeDragListener, so a fresh creation gesture starts with its
		// own tap window.
		touchListener = new ShapeDragListener(this);
		view.setListener(touchListener);
	}

	@Override
	public void onResize(float amount) {
		// amount is not used; only strokeBounds is recomputed from the current bounds and stroke
		// width.
		updateStrokeBounds();
	}

	/**
	 * Shifts only the start point, just as moveEnd shifts only the end point, so either end of a
	 * line can be dragged on its own.
	 */
	public void moveBy(float dx, float dy) {
		startX += dx;
		startY += dy;
	}

	@Override
	public void onZoom(float rotation) {
		// Adds to the rotation rather than replacing it, and switches draw back to the centre
		// pivot.
		rotating = false;
		this.rotation += rotation;
	}

	public boolean isLine() {
		return shapeType == ShapeType.line;
	}

	@Override
	public boolean isNearHandle(float x, float y) {
		if (isLine()) {
			return hitTestStart(x, y) || hitTestEnd(x, y);
		} else {
			return hitTestTopRight(x, y) || hitTestBottomRight(x, y);
		}
	}

	/**
	 * This is the inverse of finishRotate: it shifts bounds so that drawing pivoted on the
	 * top-left corner shows what the centre pivot showed. That keeps the shape still on screen
	 * when draw switches to the top-left pivot.
	 */
	public void alignRotation() {
		float[] pts = new float[] { bounds.centerX(), bounds.centerY() };
		float[] pts2 = new float[2];
		Matrix matrix = new Matrix();
		matrix.setRotate(-rotation, bounds.left, bounds.top);
		matrix.mapPoints(pts2, pts);
		pts2 = new float[] { pts2[0] - pts[0], pts2[1] - pts[1] };
		matrix.setRotate(rotation);
		matrix.mapPoints(pts2);
		dragHandle(pts2[0], pts2[1]);
	}

	public void moveEnd(float dx, float dy) {
		endX += dx;
		endY += dy;
	}

	@Override
	public PointF getCenter() {
		return new PointF(bounds.centerX(), bounds.centerY());
	}

	/**
	 * Like containsPoint, this undoes the rotation first, then measures the distance to a
	 * strokeBounds corner against a radius of handleSize.
	 */
	public boolean hitTestBottomRight(float x, float y) {
		Matrix matrix = new Matrix();
		matrix.setRotate(-rotation, bounds.centerX(), bounds.centerY());
		float[] pts = new float[] { x, y };
		matrix.mapPoints(pts);
		float dx = pts[0] - strokeBounds.right;
		float dy = pts[1] - strokeBounds.bottom;
		return (Math.sqrt(dx * dx + dy * dy) < handleSize);
	}

	public boolean hitTestTopRight(float x, float y) {
		Matrix matrix = new Matrix();
		matrix.setRotate(-rotation, bounds.centerX(), bounds.centerY());
		float[] pts = new float[] { x, y };
		matrix.mapPoints(pts);
		float dx = pts[0] - strokeBounds.right;
		float dy = pts[1] - strokeBounds.top;
		return (Math.sqrt(dx * dx + dy * dy) < handleSize);
	}

	/**
	 * Line endpoints are tested in unrotated coordinates.
	 */
	public boolean hitTestStart(float x, float y) {
		float dx = x - startX;
		float dy = y - startY;
		return (Math.sqrt(dx * dx + dy * dy) < handleSize);
	}

	public boolean hitTestEnd(float x, float y) {
		float dx = x - endX;
		float dy = y - endY;
		return (Math.sqrt(dx * dx + dy * dy) < handleSize);
	}

	public void finishRotate() {
		if (rotating) {
			float[] pts = new float[] { bounds.centerX(), bounds.centerY() };
			float[] pts2 = new float[2];
			Matrix matrix = new Matrix();
			// setScale(1,1) only resets the matrix to identity. The shift moves the centre to
			// where the top-left rotation placed it, so the centre-pivot drawing matches the
			// top-left-pivot drawing and the shape does not jump when rotating turns false.
			matrix.setScale(1, 1);
			matrix.postRotate(rotation, bounds.left, bounds.top);
			matrix.mapPoints(pts2, pts);
			dragHandle(pts2[0] - pts[0], pts2[1] - pts[1]);
			rotating = false;
		}
	}
}
