/*
 * Creates a new shape by dragging. The down point becomes the ShapeTool's start point, and each
 * move updates the end point. Once the gesture has lasted more than 150 ms, each move also
 * rebuilds the bounds and redraws. On release the shape is kept, and marked finished and selected,
 * only if the tap period has passed and the two points are more than 10 dp apart; otherwise the
 * preview is cleared. After the shape is finished, the listener returns false for every event.
 */
package com.tencent.qpaint.tool;

import android.view.MotionEvent;
import android.view.View;

import com.tencent.qpaint.TouchDelegate;
import com.tencent.qpaint.util.ImageUtils;

class ShapeDragListener implements TouchDelegate {
	final ShapeTool shape;
	/**
	 * This starts true and is cleared only by a move arriving more than 150 ms after a down. It is
	 * never set back to true, so the tap window applies only to the first gesture this listener
	 * sees.
	 */
	private boolean tapPending;
	private long downTime;

	ShapeDragListener(ShapeTool shape) {
		this.shape = shape;
		tapPending = true;
	}

	@Override
	public boolean handleTouch(View v, MotionEvent ev) {
		boolean handled = false;
		if (shape.finished) {
			return false;
		}

		float x = (ev.getX() - shape.view.offsetX) / shape.view.scale;
		float y = (ev.getY() - shape.view.offsetY) / shape.view.scale;

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downTime = System.currentTimeMillis();
			shape.isTouching = true;
			shape.startX = x;
			shape.startY = y;
			shape.endX = shape.startX;
			shape.endY = shape.startY;

			handled = true;
			break;
		case MotionEvent.ACTION_UP:
			if (shape.isTouching) {
				shape.endX = x;
				shape.endY = y;

				float dx = shape.endX - shape.startX;
				float dy = shape.endY - shape.startY;

				// Both conditions must hold, so a quick flick that never produced a late move
				// counts as a tap even when it is long.
				if (!tapPending
						&& Math.sqrt(dx * dx + dy * dy) > ImageUtils.dpToPx(
								shape.context, 10)) {
					updateBounds();
					shape.updateStrokeBounds();
					shape.finished = true;
					shape.selected = true;
					shape.view.redrawAll(true);
				} else {
					shape.view.drawEffect(null);
				}
			}

			handled = true;
			break;
		case MotionEvent.ACTION_MOVE:
			if (shape.isTouching) {
				if (System.currentTimeMillis() - downTime > 150) {
					tapPending = false;
				}
				shape.endX = x;
				shape.endY = y;
				if (!tapPending) {
					updateBounds();
					shape.updateStrokeBounds();
					shape.view.redrawAll(false);
				}
			}

			handled = true;
			break;
		case MotionEvent.ACTION_CANCEL:
			handled = true;
			break;
		}
		return handled;
	}

	/**
	 * Orders the two points so that left < right and top < bottom. For example, dragging from
	 * (50,50) to (20,30) gives bounds (20,30,50,50).
	 */
	private void updateBounds() {
		if (shape.startX < shape.endX) {
			shape.bounds.left = shape.startX;
			shape.bounds.right = shape.endX;
		} else {
			shape.bounds.left = shape.endX;
			shape.bounds.right = shape.startX;
		}
		if (shape.startY < shape.endY) {
			shape.bounds.top = shape.startY;
			shape.bounds.bottom = shape.endY;
		} else {
			shape.bounds.top = shape.endY;
			shape.bounds.bottom = shape.startY;
		}
	}

}
