/*
 * A page's list of drawing steps with a cursor. Element 0 is an empty PaintLayers, each recorded
 * step appends a snapshot, and index selects the step shown. goBack and goForward move the cursor
 * within bounds and never remove steps; only truncateAhead, removeCurrent and clearLayers shrink
 * the list.
 */
package com.tencent.qpaint;

import java.util.ArrayList;
import java.util.List;

public class PageStack {
    // 每次执行一个绘图动作之后都要新增一层, 最底部是一个空的PaintLayers
    private List<PaintLayers> layers;
    // 当前所在的绘图步骤
    private int index;

    public PageStack() {
        layers = new ArrayList<>();
        layers.add(new PaintLayers());
        index = 0;
    }

    public void clearLayers() {
        layers.clear();
    }

    /**
     * Appends at the end, so truncateAhead must run first: with 3 steps at index 1, truncateAhead
     * drops step 2, and adding then gives 3 steps at index 2.
     */
    public void addLayers(PaintLayers paintLayers) {
        layers.add(paintLayers);
        ++index;
    }

    // 新动作完成之后，原来被撤销的动作所相关的一切状态数据都应该清除
    public void truncateAhead() {
        if (layers != null) {
            for (int i = layers.size() - 1; i > index; --i) {
                layers.remove(i);
            }
        }
    }

    public void removeCurrent(){
        if(index > -1) {
            layers.remove(index);
            --index;
        }
    }

    public boolean hasForward() {
        return index < layers.size() - 1;
    }

    public boolean hasBackward() {
        return index > 0;
    }

    public void goBack(){
        if(hasBackward()) --index;
    }

    public void goForward() {
        if(hasForward()) ++index;
    }

    public PaintLayers currentLayers() {
        return layers.get(index);
    }

    public void rewind(){
        index = 0;
    }
}
