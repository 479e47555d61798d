/*
 * Turns a single drag on the picture into the first crop region of an ImageCutTool. Each touch
 * point is mapped from view space into picture space and stored in the tool's
 * downX/downY/lastX/lastY. isLargeEnough rebuilds the shared rect from those points on every move
 * and on release. A release that leaves a large-enough rect overlapping the picture hands that
 * rect to the tool's mask and handles and marks the tool finished. After that, handleTouch ignores
 * every event.
 */
package com.tencent.qpaint.tool;

import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.qpaint.BitmapTransform;
import com.tencent.qpaint.TouchDelegate;

class CropCreateListener implements TouchDelegate {
	long downTime;
	final ImageCutTool tool;

	final RectF rect;
	float minX, maxX, minY, maxY;

	CropCreateListener(ImageCutTool tool) {
		this.tool = tool;
		rect = new RectF();
	}

	/**
	 * Check if the crop region is large enough
	 * 
	 * @return true if the crop region is large enough
	 */
	private boolean isLargeEnough() {
		// A zero extent on either axis rejects the drag before rect is rebuilt, so in that case
		// rect keeps whatever value it held before.
		if (tool.lastX == tool.downX || tool.lastY == tool.downY) {
			return false;
		}

		if (tool.downX < tool.lastX) {
			minX = tool.downX;
			maxX = tool.lastX;
		} else {
			minX = tool.lastX;
			maxX = tool.downX;
		}
		if (tool.downY < tool.lastY) {
			minY = tool.downY;
			maxY = tool.lastY;
		} else {
			minY = tool.lastY;
			maxY = tool.downY;
		}
		rect.set(minX, minY, maxX, maxY); // bounding rect
		// The drag is rejected only when both sides are under 10: a 50 by 3 drag passes, while a 9
		// by 9 drag does not.
		if (rect.width() < 10.0f && rect.height() < 10.0f) {
			return false;
		}
		return true;
	}

	@Override
	public boolean handleTouch(View v, MotionEvent ev) {
		if (tool.finished) {
			return false;
		}

		boolean handled = false;
		// Converts view coordinates to picture coordinates, as the other tools do.
		float x = (ev.getX() - tool.view.offsetX) / tool.view.scale;
		float y = (ev.getY() - tool.view.offsetY) / tool.view.scale;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN: // downX, downY
			downTime = System.currentTimeMillis();
			tool.downX = x;
			tool.downY = y;
			tool.lastX = tool.downX;
			tool.lastY = tool.downY;
			tool.handles.setShowRect(true);
			handled = true;
			break;
		case MotionEvent.ACTION_UP: // another final point
			tool.lastX = x;
			tool.lastY = y;
			tool.handles.setShowRect(false);
			if (isLargeEnough()) {
				// ensure crop region overlaps the picture
				BitmapTransform picInfo = tool.view.getPicInfo();
				// The rect and the scaled bitmap are treated as boxes around their centres, and
				// they miss each other when the centre distance on either axis is at least half
				// the sum of their sizes. For example, a 20-wide rect centred 70 from a 100-wide
				// picture at scale 1 gives 70 >= 60, so no crop is created and the effect layer is
				// cleared.
				if (Math.abs(rect.centerX() - picInfo.center.x) >= (rect
						.width() + picInfo.bitmap.getWidth() * picInfo.scale) / 2
						|| Math.abs(rect.centerY() - picInfo.center.y) >= (rect
								.height() + picInfo.bitmap.getHeight()
								* picInfo.scale) / 2) {
					tool.view.drawEffect(null);
					break;
				}

				tool.mask.setClipRect(rect);
				tool.handles.setPicInfo(tool.view.getPicInfo());
				tool.handles.setSelectionRect(rect);
				// Setting finished makes the check at the top of handleTouch return false for all
				// later events.
				tool.finished = true;
				tool.handles.setSelected(true);
				tool.view.redrawAll(true);
				handled = true;
			} else {
				tool.view.drawEffect(null);
				handled = true;
			}
			break;
		case MotionEvent.ACTION_MOVE: // other points
			tool.lastX = x;
			tool.lastY = y;
			// The result is ignored because the call is only made to refresh rect for the preview.
			// Only a drag with zero width or height leaves the previous rect in place.
			isLargeEnough();
			tool.handles.setSelectionRect(rect);
			tool.view.redrawAll(false);
			handled = true;
			break;
		case MotionEvent.ACTION_CANCEL:
			handled = true;
			break;
		}
		return handled;
	}
}
