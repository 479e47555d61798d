/*
 * Routes every touch on the paint canvas. While the view is frozen, events go straight to the
 * view's listener. Otherwise each event first feeds the scale detector. Two-finger gestures then
 * pan the canvas here. Single-finger downs hit-test effects, switch between the new_effect,
 * selected and text_edit states, open or close the text editor, and set the hasPendingDraw and
 * touchEnabled flags that EffectTouchListener reads. Events not consumed here go to the view's
 * listener in new_effect state or to its touchListener in selected state; in text_edit state
 * nothing further handles them.
 */
package com.tencent.qpaint;

import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.qpaint.tool.ImageMoveTool;
import com.tencent.qpaint.tool.ImageTransformTool;
import com.tencent.qpaint.tool.StrokeTool;
import com.tencent.qpaint.tool.TextShape;
import com.tencent.qpaint.util.ImageUtils;

/**
 * Touch listener for the canvas.
 */
class CanvasTouchListener implements View.OnTouchListener {

    final QPaintView view;

    /**
     * Midpoint of the first two pointers at the last pan step; each multi-pointer move pans by the
     * change in this midpoint.
     */
    private float lastCenterX;
    private float lastCenterY;
    /**
     * Set when a second finger goes down and cleared on the final ACTION_UP, which it swallows so
     * the delegates never see the end of a pinch.
     */
    private boolean pinching;

    /**
     * Starts typing a new text effect at a touch given in view pixels. It makes the current
     * TextShape the edited one, places the editor at the touch, sets the effect origin in canvas
     * units and enters text_edit.
     */
    private void showTextEditor(float x, float y) {
        view.textEffect = (TextShape) view.currentEffect;
        view.handler.sendEmptyMessage(view.msgType);
        view.etInput.setText("");
        view.etInput.setWidth(0);
        view.etInput.setMinWidth(ImageUtils.dpToPx(view.context, 100.0f));
        view.etInput.invalidate();
        // The editor is centered on the touch and clamped inside the view; e.g. with a 300 px
        // default width, a touch at x=20 gives 20-150=-130, which is clamped to 0.
        float defaultWidth = ImageUtils.dpToPx(view.context, 100.0f);
        float editorX = x - defaultWidth / 2;
        if (editorX < 0) {
            editorX = 0;
        } else if (editorX > view.getWidth() - defaultWidth) {
            editorX = view.getWidth() - defaultWidth;
        }
        float editorY = y - view.etInput.getLineHeight() / 2.0f;
        if (editorY < 0) {
            editorY = 0;
        } else if (editorY > view.getHeight() - view.etInput.getLineHeight()) {
            editorY = view.getHeight() - view.etInput.getLineHeight();
        }
        ViewGroup.MarginLayoutParams lp
                = (ViewGroup.MarginLayoutParams) view.etInput.getLayoutParams();
        lp.leftMargin = (int) editorX;
        lp.topMargin = (int) editorY;
        view.etInput.setLayoutParams(lp);
        view.textEffect.setAutoWrap(false);
        // The origin uses the clamped editor center for x but the raw touch y, each converted from
        // view pixels to canvas units by removing the pan offset and dividing by scale.
        view.textEffect
                .setOrigin((editorX + defaultWidth / 2 - view.offsetX) / view.scale,
                        (y - view.offsetY) / view.scale);
        view.setState(EditMode.text_edit);
    }

    CanvasTouchListener(QPaintView view) {
        this.view = view;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean handled = false;
        // A frozen view skips zoom, pan and selection; the listener alone decides whether the
        // event is handled.
        if (view.frozen) {
            if (view.listener != null) {
                handled = view.listener.handleTouch(v, event);
            }
        } else {
            // The detector runs before the coordinates are computed, so any scale and offset
            // change from ZoomListener is already in effect below.
            view.scaleDetector.onTouchEvent(event);
            // Canvas coordinates of the touch; e.g. x=300, offsetX=-100 and scale 2 give
            // (300+100)/2=200.
            float screenX = (event.getX() - view.offsetX) / view.scale;
            float screenY = (event.getY() - view.offsetY) / view.scale;
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN: {
                    // A touch while a box is open sends MSG_CLOSE_BOX. With the text tool, the touch goes no
                    // further.
                    if (view.toolBoxOpen || view.shareBoxOpen) {
                        view.handler.sendEmptyMessage(MainActivity.MSG_CLOSE_BOX);
                        if (view.currentEffect instanceof TextShape) {
                            return handled;
                        }
                    }
                    // In new_effect state a down first looks for an existing effect under the
                    // finger. Only a miss with the text tool opens the text editor; any other miss
                    // falls through to the listener to start drawing.
                    if (view.state == EditMode.new_effect) {
                        if (view.currentEffect instanceof StrokeTool
                                && ((StrokeTool) view.currentEffect).isWaitingForLongPress()) {
                            // A stroke tool waiting for a long press keeps the touch for itself,
                            // with no hit test and no deselection.
                            break;
                        } else if (view.markupSession != null) {
                            view.markupSession.deselectAll();
                            view.selectedEffect = view.markupSession.hitTest((int) screenX, (int) screenY);
                            if (view.selectedEffect != null) {
                                view.setState(EditMode.selected);
                                view.drawEffect(view.selectedEffect);
                                break;
                            } else if ((view.currentEffect instanceof TextShape)) {
                                showTextEditor(event.getX(), event.getY());
                                return true;
                            }
                        } else {
                            if (view.currentEffect instanceof TextShape) {
                                showTextEditor(event.getX(), event.getY());
                                return true;
                            }
                        }
                        break;
                    } else if (view.state == EditMode.selected) {
                        // A down near the selected effect's handle sets hasPendingDraw, which
                        // EffectTouchListener checks on ACTION_DOWN to pick a handle drag mode
                        // instead of moving the body.
                        if (view.selectedEffect.isNearHandle(screenX, screenY)) {
                            view.hasPendingDraw = true;
                            break;
                        }
                        view.hasPendingDraw = false;
                        // A down on the body sets touchEnabled, so a tap that follows can reopen a
                        // TextShape in the editor in EffectTouchListener.
                        if (view.selectedEffect.hitTest((int) screenX, (int) screenY)) {
                            view.touchEnabled = true;
                            break;
                        }
                        // Check whether another effect was hit
                        view.selectedEffect = view.markupSession.hitTest((int) screenX, (int) screenY);
                        // Missing every effect returns to new_effect. Because the state is checked
                        // again below, this same down then reaches the listener and can start a
                        // new effect at once.
                        if (view.selectedEffect == null) {
                            view.setState(EditMode.new_effect);
                            view.markupSession.deselectAll();
                            view.redrawAll(false);
                        } else {
                            Message m = Message.obtain();
                            m.what = MainActivity.MSG_ITEM_SELECTED;
                            // For image effects the reported color is the current tool's color,
                            // not the selected one's; alpha always comes from the selected effect.
                            if (view.selectedEffect instanceof ImageTransformTool || view.selectedEffect instanceof ImageMoveTool) {
                                m.arg1 = view.currentEffect.getColor();
                                m.arg2 = view.selectedEffect.getAlpha();
                            } else {
                                m.arg1 = view.selectedEffect.getColor();
                                m.arg2 = view.selectedEffect.getAlpha();
                            }
                            view.handler.sendMessage(m);
                            view.markupSession.deselectAll();
                            view.selectedEffect.setSelected(true);
                            view.drawEffect(view.selectedEffect);
                        }
                        break;
                    }
                    // Reached only in text_edit state. A down inside the editor's bounds is left
                    // to the editor; a down outside commits the typed text and returns to
                    // new_effect.
                    if (event.getX() < view.etInput.getLeft() || event.getX() > view.etInput.getRight()
                            || event.getY() < view.etInput.getTop() || event.getY() > view.etInput.getBottom()) {
                        String oldText = view.textEffect.getText();
                        String text = view.etInput.getText().toString();
                        view.textEffect.setText(text);
                        // Auto-wrap is on only for text reopened from an existing effect. There,
                        // empty text drops the effect through commitEffect, and changed text is
                        // re-laid out to its current box width. A freshly placed text has
                        // auto-wrap off and sizes its width to the text instead.
                        if (view.textEffect.isAutoWrap()) {
                            view.textEffect.setSelected(false);
                            if (TextUtils.isEmpty(text)) {
                                view.textEffect = null;
                                view.commitEffect();
                            } else if (!text.equals(oldText)) {
                                view.textEffect.layoutText(view.textEffect.getBoundsRect().width());
                                view.prepareEdit();
                            }
                        } else {
                            view.textEffect.fitWidthToText();
                        }
                        view.setState(EditMode.new_effect);
                        return true;
                    }
                    break;
                }
                case MotionEvent.ACTION_POINTER_DOWN: {
                    // A second finger cancels any drawing or selection and starts a pan; returning
                    // true keeps both delegates from seeing it.
                    pinching = true;
                    view.currentEffect.isTouching = false;
                    view.setState(EditMode.new_effect);
                    if (view.markupSession != null) {
                        view.markupSession.deselectAll();
                    }
                    view.drawEffect(null);
                    // The pointer midpoint is both the pan anchor and touchX/touchY, the fixed
                    // focus that ZoomListener zooms around.
                    lastCenterX = (event.getX(0) + event.getX(1)) / 2;
                    lastCenterY = (event.getY(0) + event.getY(1)) / 2;
                    view.touchX = lastCenterX;
                    view.touchY = lastCenterY;
                    return true;
                }
                case MotionEvent.ACTION_POINTER_UP: {
                    return true;
                }
                case MotionEvent.ACTION_MOVE: {
                    if (event.getPointerCount() > 1) {
                        float centerX = (event.getX(0) + event.getX(1)) / 2;
                        float centerY = (event.getY(0) + event.getY(1)) / 2;
                        view.offsetX += centerX - lastCenterX;
                        view.offsetY += centerY - lastCenterY;
                        // The clamp keeps the scaled canvas covering the view by holding the
                        // offset between (1-scale)*size and 0; e.g. scale 2 and width 1000 allow
                        // -1000 to 0.
                        view.offsetX = Math.max((1 - view.scale) * view.getWidth(),
                                Math.min(0.0f, view.offsetX));
                        view.offsetY = Math.max((1 - view.scale) * view.getHeight(),
                                Math.min(0.0f, view.offsetY));
                        view.drawEffect(null);
                        lastCenterX = centerX;
                        lastCenterY = centerY;
                        return true;
                    }
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    if (pinching) {
                        pinching = false;
                        return true;
                    }
                    break;
                }
            }
            // Delegation uses the state as it stands after the handling above, so a down that
            // changed the state reaches the new state's handler.
            if (view.state == EditMode.new_effect) {
                if (view.listener != null) {
                    handled = view.listener.handleTouch(v, event);
                }
            } else if (view.state == EditMode.selected) {
                if (view.touchListener != null) {
                    handled = view.touchListener.onTouch(v, event);
                }
            }
        }
        return handled;
    }
}
