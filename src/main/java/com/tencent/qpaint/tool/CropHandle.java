/*
 * Names the part of a crop frame that a drag grabs: one of four corners, one of four edges, or the
 * whole frame.
 */
package com.tencent.qpaint.tool;

public enum CropHandle {
	left_top, right_top, left_bottom, right_bottom, left, top, right, bottom, total_move;
}
