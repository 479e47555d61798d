/*
 * Parallel lists of pages and their pictures sharing one index, where -1 means empty. push appends
 * a pair, and undo and redo move the index within bounds. discardRedo and clear drop pairs,
 * emptying their pages and passing their bitmaps to ImageUtils.recycleBitmap. currentPicture and
 * currentPage index both lists directly, so on an empty history, even after rewind, they throw
 * IndexOutOfBoundsException.
 */
package com.tencent.qpaint;

import com.tencent.qpaint.util.ImageUtils;

import java.util.ArrayList;
import java.util.List;

// 一个页(PageStack)对应着用于撤销绘图步骤(undo PaintLayers)的栈；
// 若对图片进行了裁剪、旋转等操作，会新建一个页(Page)，这样一来就可以在相应页的栈中撤销绘图操作对这些操作的状态是不关心的；
public class UndoHistory {
    private List<PageStack> pages;
    private List<BitmapTransform> pictures;
    private int index;

    public UndoHistory() {
        pages = new ArrayList<>();
        pictures = new ArrayList<>();
        index = -1;
    }

    /**
     * Appends at the end, so discardRedo must run first to keep the new pair at index+1;
     * EditController does this in discardAhead.
     */
    public void push(PageStack page, BitmapTransform picture) {
        pages.add(page);
        pictures.add(picture);
        ++index;
    }

    public boolean isEmpty() {
        return index == -1;
    }
    public boolean canUndo(){
        return index > 0;
    }
    public boolean canRedo() {
        return index < pages.size() - 1;
    }

    public void undo(){
        // 当且仅当有多个页且当前在不是第一页的情况下才能撤销页
        if (canUndo()) --index;
    }

    public void redo() {
        if (canRedo()) ++index;
    }

    // 新动作完成之后，原来被撤销的动作所相关的一切状态数据都应该清除
    public void discardRedo() {
        for (int i = pages.size() - 1; i > index; --i) {
            pages.get(i).clearLayers();
            pages.remove(i);
            ImageUtils.recycleBitmap(pictures.get(i).bitmap);
            pictures.remove(i);
        }
    }

    public void clear() {
        for (PageStack page : pages) {
            page.clearLayers();
        }
        pages.clear();
        for (BitmapTransform picture : pictures) {
            ImageUtils.recycleBitmap(picture.bitmap);
        }
        pictures.clear();
        index = -1;
        System.gc();
    }

    public BitmapTransform currentPicture() {
        return pictures.get(index);
    }

    public PageStack currentPage() {
        return pages.get(index);
    }

    public void rewind() {
        index = 0;
    }
}
