/*
 * Lets the user reshape or move an existing crop frame, which is held in the CropTool's picRect.
 * On ACTION_DOWN the touch is mapped through the inverse of the view's crop matrix to decide which
 * corner, edge or interior was grabbed. Each later event applies the delta since the previous
 * event to that part through moveHandle, which replaces picRect with a clamped copy. A move only
 * redraws the dashed frame, while a release also passes picRect to the view through setCropRect.
 * The controller's enabled flag, set on down, gates both the move and the up handling.
 */
package com.tencent.qpaint.tool;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.qpaint.TouchDelegate;

class CropHandleListener implements TouchDelegate {
	final CropTool controller;
	float downX;
	float downY;
	CropHandle handle;

	CropHandleListener(CropTool controller) {
		this.controller = controller;
	}

	/**
	 * The deltas are raw screen pixels and are scaled by 5/4, so 40 px of finger travel shifts an
	 * edge by 50 units.
	 */
	private void moveHandle(CropHandle handle, float dx, float dy) {
		dx = dx * 5 / 4;
		dy = dy * 5 / 4;
		// The method works on a copy so the untouched picRect is still available to the
		// minimum-size rollbacks below.
		RectF rc = new RectF(controller.picRect);

		if (handle == CropHandle.left_top) {
			rc.left += dx;
			if (rc.left < controller.boundsRect.left) {
				rc.left = controller.boundsRect.left;
			}
			rc.top += dy;
			if (rc.top < controller.boundsRect.top) {
				rc.top = controller.boundsRect.top;
			}
			// If the new width is below minCropWidth, the moved edge goes back to its old position
			// instead of stopping at the minimum. Height works the same way against minCropHeight.
			if (rc.width() < controller.minCropWidth) {
				rc.left = controller.picRect.left;
			}
			if (rc.height() < controller.minCropHeight) {
				rc.top = controller.picRect.top;
			}
		} else if (handle == CropHandle.right_top) {
			rc.right += dx;
			if (rc.right > controller.boundsRect.right) {
				rc.right = controller.boundsRect.right;
			}
			rc.top += dy;
			if (rc.top < controller.boundsRect.top) {
				rc.top = controller.boundsRect.top;
			}
			if (rc.width() < controller.minCropWidth) {
				rc.right = controller.picRect.right;
			}
			if (rc.height() < controller.minCropHeight) {
				rc.top = controller.picRect.top;
			}
		} else if (handle == CropHandle.left_bottom) {
			rc.left += dx;
			if (rc.left < controller.boundsRect.left) {
				rc.left = controller.boundsRect.left;
			}
			rc.bottom += dy;
			if (rc.bottom > controller.boundsRect.bottom) {
				rc.bottom = controller.boundsRect.bottom;
			}
			if (rc.width() < controller.minCropWidth) {
				rc.left = controller.picRect.left;
			}
			if (rc.height() < controller.minCropHeight) {
				rc.bottom = controller.picRect.bottom;
			}
		} else if (handle == CropHandle.right_bottom) {
			rc.right += dx;
			if (rc.right > controller.boundsRect.right) {
				rc.right = controller.boundsRect.right;
			}
			rc.bottom += dy;
			if (rc.bottom > controller.boundsRect.bottom) {
				rc.bottom = controller.boundsRect.bottom;
			}
			if (rc.width() < controller.minCropWidth) {
				rc.right = controller.picRect.right;
			}
			if (rc.height() < controller.minCropHeight) {
				rc.bottom = controller.picRect.bottom;
			}
		} else if (handle == CropHandle.left) {
			rc.left += dx;
			if (rc.left < controller.boundsRect.left) {
				rc.left = controller.boundsRect.left;
			}
			if (rc.width() < controller.minCropWidth) {
				rc.left = controller.picRect.left;
			}
		} else if (handle == CropHandle.top) {
			rc.top += dy;
			if (rc.top < controller.boundsRect.top) {
				rc.top = controller.boundsRect.top;
			}
			if (rc.height() < controller.minCropHeight) {
				rc.top = controller.picRect.top;
			}
		} else if (handle == CropHandle.right) {
			rc.right += dx;
			if (rc.right > controller.boundsRect.right) {
				rc.right = controller.boundsRect.right;
			}
			if (rc.width() < controller.minCropWidth) {
				rc.right = controller.picRect.right;
			}
		} else if (handle == CropHandle.bottom) {
			rc.bottom += dy;
			if (rc.bottom > controller.boundsRect.bottom) {
				rc.bottom = controller.boundsRect.bottom;
			}
			if (rc.height() < controller.minCropHeight) {
				rc.bottom = controller.picRect.bottom;
			}
		} else {
			// For a whole-frame move, each delta is shortened so the frame slides flush against
			// the bounds and keeps its size. For example, with left 10, bounds left 0 and dx -25,
			// dx becomes -10 and the frame stops at 0.
			if (rc.left + dx < controller.boundsRect.left) {
				dx = controller.boundsRect.left - rc.left;
			} else if (rc.right + dx > controller.boundsRect.right) {
				dx = controller.boundsRect.right - rc.right;
			}
			rc.left += dx;
			rc.right += dx;
			if (rc.top + dy < controller.boundsRect.top) {
				dy = controller.boundsRect.top - rc.top;
			} else if (rc.bottom + dy > controller.boundsRect.bottom) {
				dy = controller.boundsRect.bottom - rc.bottom;
			}
			rc.top += dy;
			rc.bottom += dy;
		}
		// picRect is replaced by a new object rather than changed in place, so any holder of the
		// old reference still sees the previous frame.
		controller.picRect = rc;
	}

	private CropHandle findHandle(float x, float y) {
		// The screen point is taken back into picRect's coordinate space through the inverted crop
		// matrix, because the frame is drawn through that matrix.
		float[] pts = new float[] { x, y };
		Matrix matrix = new Matrix();
		controller.view.getCropMatrix().invert(matrix);
		matrix.mapPoints(pts);

		float dist1 = Math.abs(pts[0] - controller.picRect.left);
		float dist2 = Math.abs(pts[0] - controller.picRect.right);
		float dist3 = Math.abs(pts[1] - controller.picRect.top);
		float dist4 = Math.abs(pts[1] - controller.picRect.bottom);

		// Corners are tested first, each within a circle of radius handleSize. With handleSize 10,
		// a point 6 from both the left and top edges gives 36 + 36 < 100, so it selects left_top
		// rather than left.
		float distSq = PaintTool.handleSize * PaintTool.handleSize;
		if (dist1 * dist1 + dist3 * dist3 < distSq) {
			return CropHandle.left_top;
		}
		if (dist2 * dist2 + dist3 * dist3 < distSq) {
			return CropHandle.right_top;
		}
		if (dist1 * dist1 + dist4 * dist4 < distSq) {
			return CropHandle.left_bottom;
		}
		if (dist2 * dist2 + dist4 * dist4 < distSq) {
			return CropHandle.right_bottom;
		}
		// Edge tests look at one coordinate only, so a point level with the left edge but beyond
		// the frame's top or bottom still selects left. On a frame narrower than handleSize, left
		// wins over right, and top wins over bottom.
		if (dist1 < PaintTool.handleSize) {
			return CropHandle.left;
		}
		if (dist3 < PaintTool.handleSize) {
			return CropHandle.top;
		}
		if (dist2 < PaintTool.handleSize) {
			return CropHandle.right;
		}
		if (dist4 < PaintTool.handleSize) {
			return CropHandle.bottom;
		}
		// Any other point, including one far outside the frame, drags the whole frame.
		return CropHandle.total_move;
	}

	@Override
	public boolean handleTouch(View v, MotionEvent ev) {
		boolean handled = true;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Setting enabled on down is what lets the following move and up events act.
			controller.enabled = true;
			downX = ev.getX();
			downY = ev.getY();
			handle = findHandle(downX, downY);
			controller.view.rebuildBase();
			break;
		case MotionEvent.ACTION_UP:
			if (controller.enabled) {
				// A release applies its final delta before the frame is committed to the view.
				// downX and downY then advance after every applied delta, so each event moves by
				// the increment since the previous one and not since the start.
				moveHandle(handle, ev.getX() - downX, ev.getY() - downY);
				controller.drawDashedRect();
				controller.view.setCropRect(controller.picRect);
				downX = ev.getX();
				downY = ev.getY();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (controller.enabled) {
				moveHandle(handle, ev.getX() - downX, ev.getY() - downY);
				controller.drawDashedRect();
				downX = ev.getX();
				downY = ev.getY();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			break;
		default:
			// Other actions, such as pointer events, return false so they are not consumed.
			handled = false;
			break;
		}
		return handled;
	}
}
