/*
 * Picks whether a mosaic follows a freehand path or fills a dragged rectangle.
 */
package com.tencent.qpaint.tool;

public enum DrawMode {
    doodle,
    rect
}
