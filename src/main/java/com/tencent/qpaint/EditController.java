/*
 * Singleton that owns the UndoHistory, a stack of pages, each pairing a picture with a PageStack
 * of drawing steps. Recording a drawing step adds to the current page, while recording a picture
 * starts a new page; both first discard whatever had been undone. undo and redo move within the
 * current page before crossing to a neighbouring page. Each page crossing or new picture prepares
 * MosaicTool again from the current bitmap and matrix.
 */
package com.tencent.qpaint;

import com.tencent.qpaint.tool.MosaicTool;

// 编辑控制器,控制undo和redo动作
// 决定了undo/redo button的可用状态
// 封装了对于history（一定不能为空），page（一定存在至少一页）的最底层操作
public class EditController {
    private static EditController instance = null;

    private UndoHistory history;


    private EditController() {
        history = new UndoHistory();
    }

    /**
     * Created on the first call and shared by every later caller.
     */
    public static EditController getInstance() {
        if(instance == null)
            instance = new EditController();
        return instance;
    }

    // 新动作完成之后，原来被撤销的动作所相关的一切状态数据都应该清除
    private void discardAhead() {
        if (!history.isEmpty()) {
            history.discardRedo();
            history.currentPage().truncateAhead();
        }
    }

    public void recordLayers(PaintLayers layers) {
        discardAhead();
        history.currentPage().addLayers(layers);
    }

    public void recordPicture(BitmapTransform picture) {
        discardAhead();
        history.push(new PageStack(), picture);
        // 马赛克准备工作
        MosaicTool.prepareMosaic(history.currentPicture().bitmap, history.currentPicture().matrix);
    }

    public void removeCurrentLayers(){
        history.currentPage().removeCurrent();
    }

    /**
     * history.clear empties it, so the discardAhead inside recordPicture does nothing and the new
     * picture becomes page 0.
     */
    public void resetWith(BitmapTransform picture) {
        history.clear();
        recordPicture(picture);
    }

    public BitmapTransform currentPicture() {
        return history.currentPicture();
    }

    public PaintLayers currentLayers() {
        return history.currentPage().currentLayers();
    }

    // undo依赖于当前页(page) 和 历史栈(history)
    public void undo() {
        // Example: with two pages and the current one at step 1, undo goes to step 0 of that page;
        // the next undo moves to the previous page, which resumes at whatever step it was left on.
        PageStack currentPage = history.currentPage();
        if (currentPage.hasBackward())
            currentPage.goBack();
        else if (history.canUndo()) {
            history.undo();
            // 马赛克准备工作
            MosaicTool.prepareMosaic(currentPicture().bitmap, currentPicture().matrix);
        }

    }

    // 和undo类似
    public void redo() {
        PageStack currentPage = history.currentPage();
        if (currentPage.hasForward())
            currentPage.goForward();
        else if (history.canRedo()) {
            history.redo();
            // 马赛克准备工作
            MosaicTool.prepareMosaic(currentPicture().bitmap, currentPicture().matrix);
        }
    }

    public void rewind() {
        history.rewind();
        history.currentPage().rewind();
    }

    public boolean canUndo() {
        return history.currentPage().hasBackward() || history.canUndo();
    }

    public boolean canRedo() {
        return history.currentPage().hasForward() || history.canRedo();
    }
}
