/*
 * Drives a one-finger gesture on view.selectedEffect. On down it saves the session and selection,
 * calls prepareEdit, and picks a drag mode from the effect type and the hasPendingDraw flag. Moves
 * then dispatch on that mode to move, resize, rotate or scale the effect in canvas units. On up, a
 * short touch counts as a tap, and anything else finishes the drag. The fields hold per-gesture
 * state, so events must come as one down, then moves, then an up or cancel.
 */
package com.tencent.qpaint;

import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.qpaint.tool.ArrowTool;
import com.tencent.qpaint.tool.PaintTool;
import com.tencent.qpaint.tool.ShapeTool;
import com.tencent.qpaint.tool.TextShape;

/**
 * Touch listener for the selected effect.
 */
class EffectTouchListener implements View.OnTouchListener {

    final QPaintView view;

    /**
     * Down position in view pixels, used on up to tell a tap from a drag.
     */
    private float downX, downY;
    /**
     * Previous event position in view pixels; each move uses the difference from it.
     */
    private float lastX, lastY;
    /**
     * Chosen on down and reset to -1 on up and cancel. -1 moves the body, 0/1 move the arrow
     * start/end, 2 resizes the text corner, 3 cycles the text background on up, 4 resizes a shape,
     * 5 rotates a shape, 6/7 move the line ends, and 8 rotates and scales other effects.
     */
    private int dragMode;
    /**
     * Vector from startPoint to the finger at the previous move, used by the rotate modes.
     */
    private float dragDx, dragDy;
    /**
     * Length of that vector at the previous move; it is 0 after down, so the first move only
     * records the vector.
     */
    private float lastLength;
    private PointF startPoint;
    /**
     * Selection and session captured on down and restored when a tap ends without touchEnabled.
     */
    private PaintTool savedSelection;
    private PaintLayers savedSession;

    EffectTouchListener(QPaintView view) {
        this.view = view;
        dragMode = -1;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean handled = false;
        // Finger position in canvas units, used for handle hit tests and the rotate vectors.
        float screenX = (event.getX() - view.offsetX) / view.scale;
        float screenY = (event.getY() - view.offsetY) / view.scale;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                savedSession = view.markupSession;
                savedSelection = view.selectedEffect;

                view.prepareEdit();
                downX = event.getX();
                downY = event.getY();
                lastX = downX;
                lastY = downY;
                // hasPendingDraw is set by the canvas listener when the down was near the handle;
                // without it dragMode stays -1 and a move drags the whole effect.
                if (view.hasPendingDraw) {
                    if (view.selectedEffect instanceof ArrowTool){
                        if (((ArrowTool) view.selectedEffect).isOnStartHandle(screenX,screenY)) {
                            dragMode = 0;
                        } else {
                            dragMode = 1;
                        }
                    } else if (view.selectedEffect instanceof TextShape) {
                        if (((TextShape) view.selectedEffect).hitBottomRight(screenX, screenY)) {
                            dragMode = 2;
                        } else {
                            dragMode = 3;
                        }
                    } else if (view.selectedEffect instanceof ShapeTool) {
                        if (((ShapeTool) view.selectedEffect).isLine()) {
                            if (((ShapeTool) view.selectedEffect).hitTestStart(screenX, screenY)) {
                                dragMode = 6;
                            } else {
                                dragMode = 7;
                            }
                        } else {
                            if (((ShapeTool) view.selectedEffect).hitTestTopRight(screenX, screenY)) {
                                dragMode = 5;
                            } else {
                                // Any shape handle other than top-right resizes; alignRotation
                                // runs first here, and finishRotate closes the resize on up.
                                dragMode = 4;
                                ((ShapeTool) view.selectedEffect).alignRotation();
                            }
                        }
                    } else {
                        dragMode = 8;
                    }
                }
                lastLength = 0;
                // Rotation and scale are measured about this center as it was on down.
                startPoint = view.selectedEffect.getCenter();
                view.selectedEffect.setHandleHidden(true);
                handled = true;
                break;
            }
            case MotionEvent.ACTION_UP: {
                float deltaSq = (event.getX() - downX) * (event.getX() - downX)
                        + (event.getY() - downY) * (event.getY() - downY);
                // A squared distance under 25 means the finger moved less than 5 px, which counts
                // as a tap.
                if (deltaSq < 25) {
                    EditController.getInstance().removeCurrentLayers();
                    // touchEnabled is set by the canvas listener when the down landed on the body;
                    // a tap on a TextShape then reopens it in the editor with auto-wrap on.
                    if (view.touchEnabled) {
                        view.touchEnabled = false;
                        if (view.selectedEffect instanceof TextShape) {
                            view.textEffect = (TextShape) view.selectedEffect;
                            view.textEffect.setAutoWrap(true);
                            String text = view.textEffect.getText();
                            RectF bounds = view.textEffect.getBoundsRect();
                            float x = bounds.left;
                            // The editor takes the effect's bounds but is shifted to start at 0,
                            // or to end at the view's right edge, when those bounds stick out.
                            // Returning below skips the shared cleanup at the end of this case.
                            if (bounds.left < 0) {
                                x = 0;
                            } else if (bounds.right > view.getWidth()) {
                                x = view.getWidth() - bounds.width();
                            }
                            view.etInput.setWidth((int) bounds.width());
                            ViewGroup.MarginLayoutParams lp
                                    = (ViewGroup.MarginLayoutParams) view.etInput.getLayoutParams();
                            lp.leftMargin = (int) x;
                            lp.topMargin = (int) bounds.top;
                            view.etInput.setLayoutParams(lp);
                            view.etInput.setText(text);
                            view.etInput.setSelection(text.length());
                            view.setState(EditMode.text_edit);
                            return true;
                        }
                    } else {
                        // Restore class members
                        view.markupSession = savedSession;
                        view.selectedEffect = savedSelection;
                    }
                }
                // A drag on the body leaves no pending tap for the next touch.
                view.touchEnabled = false;

                // Mode 3 does nothing while moving; the touch only cycles the text background on
                // up, after prepareEdit.
                if (dragMode == 3) {
                    view.prepareEdit();
                    ((TextShape) view.selectedEffect).cycleBackground();
                    view.drawEffect(view.selectedEffect);
                }
                if (dragMode == 4) {
                    ((ShapeTool) view.selectedEffect).finishRotate();
                }
                view.handler.sendEmptyMessage(view.msgType);
                if (view.selectedEffect instanceof TextShape) {
                    ((TextShape) view.selectedEffect).sizeToLines();
                }
                // Cleanup shared by drags and by taps that did not open the editor: the handles
                // reappear and the mode returns to -1.
                view.hasPendingDraw = false;
                dragMode = -1;
                view.selectedEffect.setHandleHidden(false);
                view.drawEffect(view.selectedEffect);
                handled = false;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Pixel deltas divided by scale give canvas units; e.g. 10 px at scale 2 moves the
                // effect 5.
                float dx = (event.getX() - lastX) / view.scale;
                float dy = (event.getY() - lastY) / view.scale;

                if (dragMode == -1) {
                    view.selectedEffect.dragHandle(dx, dy);
                } else if (dragMode == 0) {
                    ((ArrowTool) view.selectedEffect).moveStart(dx, dy);
                } else if (dragMode == 1) {
                    ((ArrowTool) view.selectedEffect).moveEnd(dx, dy);
                } else if (dragMode == 2) {
                    TextShape t = (TextShape) view.selectedEffect;
                    t.resize(dx, dy);
                    t.wrapLines();
                } else if (dragMode == 4) {
                    ((ShapeTool) view.selectedEffect).resizeBy(dx, dy);
                } else if (dragMode == 5) {
                    // The cross product of the previous and current vectors over the product of
                    // their lengths is the sine of the signed turn. E.g. previous (10,0) and
                    // current (0,10) give 100/100=1, so asin yields 90 degrees.
                    float x = screenX - startPoint.x;
                    float y = screenY - startPoint.y;
                    float length = (float) Math.sqrt(x * x + y * y);
                    float previousLength = (float) Math.sqrt(dragDx * dragDx + dragDy * dragDy);
                    if (length != 0) {
                        double sAngle = Math.asin((dragDx * y - dragDy * x) / (previousLength * length));
                        float sangle = (float) (sAngle * 180 / Math.PI);
                        // Skipped on the first move after down, while lastLength is still 0.
                        if (lastLength != 0) {
                            view.selectedEffect.onZoom(sangle);
                        }
                    }
                    dragDx = x;
                    dragDy = y;
                    lastLength = length;
                } else if (dragMode == 6) {
                    ((ShapeTool) view.selectedEffect).moveBy(dx, dy);
                } else if (dragMode == 7) {
                    ((ShapeTool) view.selectedEffect).moveEnd(dx, dy);
                } else if (dragMode == 8) {
                    float x = screenX - startPoint.x;
                    float y = screenY - startPoint.y;
                    float length = (float) Math.sqrt(x * x + y * y);
                    float previousLength = (float) Math.sqrt(dragDx * dragDx + dragDy * dragDy);
                    if (length != 0) {
                        double sAngle = Math.asin((dragDx * y - dragDy * x) / (previousLength * length));
                        float sangle = (float) (sAngle * 180 / Math.PI);
                        if (lastLength != 0) {
                            view.selectedEffect.onZoom(sangle);
                            // Scale follows the change in finger distance from the center; e.g. a
                            // length of 20 after 10 gives 2.
                            float scaleFactor = length / lastLength;
                            view.selectedEffect.onScale(scaleFactor);
                        }
                    }
                    dragDx = x;
                    dragDy = y;
                    lastLength = length;
                }

                lastX = event.getX();
                lastY = event.getY();
                view.drawEffect(view.selectedEffect);
                handled = true;
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                dragMode = -1;
                handled = true;
                break;
            }
        }
        return handled;
    }
}
