/*
 * The three background modes a text shape cycles through.
 */
package com.tencent.qpaint.tool;

enum TextBackground {noBg,blackBg,whiteBg}
