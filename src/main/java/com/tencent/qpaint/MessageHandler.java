/*
 * Turns message codes sent to the activity's handler into UI changes on the main activity. Tool
 * codes flush pending edits, build a new tool and tell the picture view the mode. Button codes
 * enable or disable undo, redo and save, and selection codes show or restore color, alpha and the
 * delete button. Mosaic set-up enables the mosaic buttons. Every path then ends in the shared
 * settings step below the switch.
 */
package com.tencent.qpaint;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.tencent.qpaint.tool.ArrowTool;
import com.tencent.qpaint.tool.CropTool;
import com.tencent.qpaint.tool.DrawMode;
import com.tencent.qpaint.tool.ImageCutTool;
import com.tencent.qpaint.tool.ImageTransformTool;
import com.tencent.qpaint.tool.MosaicTool;
import com.tencent.qpaint.tool.ShapeTool;
import com.tencent.qpaint.tool.ShapeType;
import com.tencent.qpaint.tool.StrokeTool;
import com.tencent.qpaint.tool.TextShape;

class MessageHandler extends Handler {
    final MainActivity activity;
    MessageHandler(MainActivity activity) {
        super();
        this.activity = activity;
    }
    @Override
    public void handleMessage(Message msg) {
        // Each tool code flushes pending edits before replacing currentTool, and passes the same
        // code on to setMsgType.
        switch (msg.what) {
            case MainActivity.MSG_ARROW: // 箭头工具
                activity.applyPendingEdits();
                activity.currentTool = new ArrowTool(activity.picView, activity.getApplicationContext());
                activity.picView.setMsgType(MainActivity.MSG_ARROW);
                break;
            case MainActivity.MSG_DOODLE: // 画笔工具
                activity.applyPendingEdits();
                activity.currentTool = new StrokeTool(activity.picView, activity.getApplicationContext());
                activity.picView.setMsgType(MainActivity.MSG_DOODLE);
                break;
            // The four shape codes and the line code all build a ShapeTool and differ only in the
            // ShapeType passed.
            case MainActivity.MSG_RECT_HOLLOW: // 空心矩形工具
                activity.applyPendingEdits();
                activity.currentTool = new ShapeTool(activity.picView, ShapeType.rect_hollow, activity.getApplicationContext());
                activity.picView.setMsgType(MainActivity.MSG_RECT_HOLLOW);
                break;
            case MainActivity.MSG_RECT: // 实心矩形工具
                activity.applyPendingEdits();
                activity.currentTool = new ShapeTool(activity.picView, ShapeType.rect, activity.getApplicationContext());
                activity.picView.setMsgType(MainActivity.MSG_RECT);
                break;
            case MainActivity.MSG_OVAL_HOLLOW: // 空心圆形工具
                activity.applyPendingEdits();
                activity.currentTool = new ShapeTool(activity.picView, ShapeType.oval_hollow, activity.getApplicationContext());
                activity.picView.setMsgType(MainActivity.MSG_OVAL_HOLLOW);
                break;
            case MainActivity.MSG_OVAL: // 实心圆形工具
                activity.applyPendingEdits();
                activity.currentTool = new ShapeTool(activity.picView, ShapeType.oval, activity.getApplicationContext());
                activity.picView.setMsgType(MainActivity.MSG_OVAL);
                break;
            case MainActivity.MSG_LINE: // 直线工具
                activity.applyPendingEdits();
                activity.currentTool = new ShapeTool(activity.picView, ShapeType.line, activity.getApplicationContext());
                activity.picView.setMsgType(MainActivity.MSG_LINE);
                break;
            case MainActivity.MSG_TEXT: // 文字工具
                activity.applyPendingEdits();
                activity.currentTool = new TextShape(activity.picView, activity.getApplicationContext());
                activity.picView.setMsgType(MainActivity.MSG_TEXT);
                break;
            case MainActivity.MSG_PIC_CUT: // 贴图工具
                activity.applyPendingEdits();
                activity.currentTool = new ImageCutTool(activity.picView, activity.getApplicationContext());
                activity.picView.setMsgType(MainActivity.MSG_PIC_CUT);
                break;
            case MainActivity.MSG_PIC_COPY: // 图片变换
                activity.applyPendingEdits();
                activity.currentTool = new ImageTransformTool(activity.picView, activity.getApplicationContext());
                activity.picView.setMsgType(MainActivity.MSG_PIC_COPY);
                break;
            // Both mosaic codes build a MosaicTool and differ only in the DrawMode passed, which
            // MSG_INIT_MOSAIC later reads back to rebuild the same kind.
            case MainActivity.MSG_MOSAIC_DOODLE: // 马赛克涂鸦工具
                activity.applyPendingEdits();
                activity.currentTool = new MosaicTool(activity.picView, DrawMode.doodle, activity.getApplicationContext());
                activity.picView.setMsgType(MainActivity.MSG_MOSAIC_DOODLE);
                break;
            case MainActivity.MSG_MOSAIC_RECT: // 马赛克矩形区域工具
                activity.applyPendingEdits();
                activity.currentTool = new MosaicTool(activity.picView, DrawMode.rect, activity.getApplicationContext());
                activity.picView.setMsgType(MainActivity.MSG_MOSAIC_RECT);
                break;
            // Crop differs from the other tools: the delete button is hidden, and the activity
            // enters crop mode before the CropTool is built. The picture view's message type is
            // left unchanged.
            case MainActivity.MSG_PIC_CROP: // 进入裁剪模式
                activity.applyPendingEdits();
                activity.delete.setVisibility(View.GONE);
                activity.enterCropMode();
                activity.currentTool = new CropTool(activity.picView, activity.getApplicationContext());
                break;
            // The six button codes only flip setEnabled and carry no arguments, though the shared
            // step after the switch still reapplies the current tool's settings.
            case MainActivity.MSG_UNDO_ENABLE: // 启用撤销按钮
                activity.undo.setEnabled(true);
                break;
            case MainActivity.MSG_UNDO_DISABLE: // 禁用撤销按钮
                activity.undo.setEnabled(false);
                break;
            case MainActivity.MSG_REDO_ENABLE: // 启用重做按钮
                activity.redo.setEnabled(true);
                break;
            case MainActivity.MSG_REDO_DISABLE: // 禁用重做按钮
                activity.redo.setEnabled(false);
                break;
            case MainActivity.MSG_ENABLE_SAVE: // 启用保存按钮
                activity.save.setEnabled(true);
                break;
            case MainActivity.MSG_DISABLE_SAVE: // 禁用保存按钮
                activity.save.setEnabled(false);
                break;
            // msg.obj must be the toast text as a String; any other type throws ClassCastException
            // at this cast.
            case MainActivity.MSG_SHARE_QQ_FAIL:
                String toastStr = (String) msg.obj;
                Toast.makeText(activity.getApplicationContext(), toastStr, Toast.LENGTH_LONG).show();
                break;
            // activity.colorAndSize is cast to CustomizedImageView here and in the next case, so
            // it must be one.
            case MainActivity.MSG_NO_ITEM_SELECTED: // 取消选择：恢复当前颜色并隐藏删除按钮
                ((CustomizedImageView) activity.colorAndSize).setCurrentColor(activity.currentColor);
                activity.delete.setVisibility(View.GONE);
                break;
            // arg1 carries the selected shape's color and arg2 its alpha. The activity's own
            // currentColor is left as it is, which is what the no-selection case restores.
            case MainActivity.MSG_ITEM_SELECTED: // 选中形状：显示所选形状的颜色和透明度，并显示删除按钮
                ((CustomizedImageView) activity.colorAndSize).setCurrentColor(msg.arg1);
                activity.updatePaintAlpha(msg.arg2);
                activity.delete.setVisibility(View.VISIBLE);
                break;
            // Closes any tool box through showToolBox(null). When the share popup exists and is
            // showing, it is dismissed and the picture view is told the share box is closed; a
            // popup that is not showing is left alone.
            case MainActivity.MSG_CLOSE_BOX: // 反选
                activity.showToolBox(null);
                if (activity.sharePopup != null && activity.sharePopup.isShowing()) {
                    activity.sharePopup.dismiss();
                    activity.picView.setShareBoxOpen(false);
                }
                break;
            case MainActivity.MSG_INIT_MOSAIC: // 马赛克准备工作完成
                // msg.obj is the bitmap to prepare from; when it is null, nothing in this case
                // runs and the mosaic buttons keep their state.
                Bitmap mosaicBitmap = (Bitmap) msg.obj;
                if (mosaicBitmap != null) {
                    // 马赛克准备工作
                    MosaicTool.prepareMosaic(mosaicBitmap, activity.picView.getPicInfo().matrix);
                    // 马赛克准备完毕，启用马赛克按钮
                    activity.mosaicDoodle.setEnabled(true);
                    activity.mosaicRect.setEnabled(true);
                    // 若当前是马赛克工具，按其模式重新创建
                    if (activity.currentTool instanceof MosaicTool) {
                        // An open mosaic tool is replaced by re-sending its own code. The handler
                        // processes that message after this one returns, applying pending edits
                        // and building a fresh MosaicTool of the same mode.
                        DrawMode mode = ((MosaicTool) activity.currentTool).mode;
                        if (mode == DrawMode.doodle)
                            activity.handler.sendEmptyMessage(MainActivity.MSG_MOSAIC_DOODLE);
                        else
                            activity.handler.sendEmptyMessage(MainActivity.MSG_MOSAIC_RECT);
                    }
                }
                break;
        }
        // Runs after every case, including the button and toast codes, so the color, stroke width
        // and alpha chosen on the activity reach whichever tool is current; in crop mode that is
        // the CropTool just built. The tool becomes the picture view's current effect before its
        // alpha is set.
        if (activity.currentTool != null) {
            activity.currentTool.setColor(activity.currentColor);
            activity.currentTool.setStrokeWidth(activity.currentStrokeWidth);
            activity.picView.setCurrentEffect(activity.currentTool);
            activity.currentTool.setAlpha(activity.currentAlpha);
        }
    }
}
