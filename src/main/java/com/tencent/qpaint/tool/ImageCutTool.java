/*
 * draw paints the mask first and the handles over it. Dragging, scaling, zoom, handle tests and
 * the center are forwarded to handles. initListener builds both helpers and installs a
 * CropCreateListener as the view's touch listener. Point and hit tests always return false, so the
 * tool is never chosen by position.
 */
package com.tencent.qpaint.tool;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;

import com.tencent.qpaint.QPaintView;

/**
 * Cut tool whose work is mostly passed on to an ImageMoveTool. mask and handles are null until
 * initListener runs, so the passed-on calls need initListener to run first.
 */
public class ImageCutTool extends PaintTool {
	float lastX;
	float lastY;
	float downX;
	float downY;
	TiledBackgroundTool mask;
	ImageMoveTool handles;

	public ImageCutTool(QPaintView view, Context context) {
		super(view, context);
	}

	@Override
	public void dragHandle(float dx, float dy) {
		handles.dragHandle(dx, dy);
	}

	@Override
	public void draw(Canvas canvas) {
		if (mask != null) {
			mask.draw(canvas);
		}

		// handles is tested through mask because initListener sets both together.
		if (mask != null) {
			handles.draw(canvas);
		}
	}

	@Override
	public boolean containsPoint(int x, int y) {
		// This tool is never picked by a point test.
		return false;
	}

	@Override
	public void onScale(float amount) {
		handles.onScale(amount);
	}

	@Override
	public void setStrokeWidth(float width) {
		// Changes only this tool's own paint; the mask and handles keep their own widths.
		strokePaint.setStrokeWidth(width);
	}

	@Override
	public boolean hitTest(int x, int y) {
		return false;
	}

	@Override
	public void initListener() {
		mask = new TiledBackgroundTool(view, context);
		handles = new ImageMoveTool(view, context);
		// mask and handles must exist before this listener is set, because it uses tool.handles on
		// the first ACTION_DOWN.
		touchListener = new CropCreateListener(this);
		view.setListener(touchListener);
	}

	/**
	 * Returns null until initListener has run, as getHandles does.
	 */
	public PaintTool getMask() {
		return mask;
	}

	@Override
	public void onZoom(float rotation) {
		handles.onZoom(rotation);
	}

	@Override
	public boolean isNearHandle(float x, float y) {
		return handles.isNearHandle(x, y);
	}

	public PaintTool getHandles() {
		return handles;
	}

	@Override
	public PointF getCenter() {
		return handles.getCenter();
	}

}
