package com.tencent.qpaint.tool;

/**
 * Rect and oval each come as hollow and filled; line has one form.
 */
public enum ShapeType {
    /**
     * A rectangular shape
     */
    rect_hollow,
    /**
     * A rectangular shape which has a filled area
     */
    rect,
    /**
     * A shape rendered as an oval
     */
    oval_hollow,
    /**
     * A solid filled shape rendered as an oval
     */
    oval,
    /**
     * A shape rendered as a straight line
     */
    line
}
