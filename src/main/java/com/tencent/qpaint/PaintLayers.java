/*
 * Holds the items of one drawing step in three lists drawn bottom to top: doodles for mosaic
 * tools, stickers for image-cut masks, and shapes for everything else plus image-cut handles.
 * Items enter through addItem, which picks the list. Only shapes take part in hit testing,
 * selection, bounds checks, removal and replacement. The draw methods differ in which lists they
 * draw and in how they treat the tool being edited.
 */
package com.tencent.qpaint;

import android.graphics.Canvas;
import android.graphics.RectF;

import com.tencent.qpaint.tool.ImageCutTool;
import com.tencent.qpaint.tool.MosaicTool;
import com.tencent.qpaint.tool.PaintTool;

import java.util.ArrayList;
import java.util.List;

// one undo (redo) step, 总是在用户操作后push一个新的PaintLayers到history stack中
public class PaintLayers {
    // 每个元素都是tool实例, 从底层到顶层
    private List<PaintTool> doodles; // 涂鸦
    private List<PaintTool> stickers; // 贴图
    private List<PaintTool> shapes; // 形状

    public PaintLayers() {
        doodles = new ArrayList<>();
        stickers = new ArrayList<>();
        shapes = new ArrayList<>();
    }

    /**
     * Stores the given lists without copying; copy relies on this by passing fresh lists.
     */
    public PaintLayers(ArrayList<PaintTool> doodles, ArrayList<PaintTool> stickers,
                       ArrayList<PaintTool> shapes){
        this.doodles = doodles;
        this.stickers = stickers;
        this.shapes = shapes;
    }

    public PaintLayers copy(){
        // Shallow copy: the lists are new, the items are shared
        return new PaintLayers(new ArrayList<>(doodles),
                new ArrayList<>(stickers),
                new ArrayList<>(shapes));
    }

    /**
     * Scans shapes from last to first, so the topmost shape under (x,y) wins. As a side effect the
     * hit shape is marked selected. Doodles and stickers are never hit.
     */
    public PaintTool hitTest(int x, int y) {
        // 命中测试是从顶层依次向底层进行
        for(int i = shapes.size() - 1; i >= 0; --i){
            if(shapes.get(i).containsPoint(x, y)){
                shapes.get(i).setSelected(true);
                return shapes.get(i);
            }
        }
        return null;
    }

    /**
     * Draws doodles and stickers only; shapes are left out.
     */
    public void draw(Canvas canvas) {
        for(PaintTool pt : doodles){
            pt.draw(canvas);
        }
        for(PaintTool pt : stickers){
            pt.draw(canvas);
        }
    }

    /**
     * except is compared by reference, so only that exact instance is skipped; a null except draws
     * every shape.
     */
    public void drawExcept(Canvas canvas, PaintTool except) {
        for(PaintTool pt : doodles){
            pt.draw(canvas);
        }
        for(PaintTool pt : stickers){
            pt.draw(canvas);
        }
        for(PaintTool pt : shapes){
            if(pt != except) pt.draw(canvas);
        }
    }

    /**
     * Routes each item to the list that drawAround draws it with. A MosaicTool goes to doodles. A
     * ImageCutTool is split into its mask (stickers) and its handles (shapes). Everything else goes
     * to shapes.
     */
    public void addItem(PaintTool item){
        if(item instanceof MosaicTool)
            doodles.add(item);
        else if(item instanceof ImageCutTool) {
            stickers.add(((ImageCutTool) item).getMask());
            shapes.add(((ImageCutTool) item).getHandles());
        }
        else {
            shapes.add(item);
        }
    }
    /**
     * vertical chooses the axis: false compares left and right, true compares top and bottom.
     * Example: with bounds 0..100 wide, a shape spanning 90..110 returns true when vertical is
     * false. Shapes whose bounds are null are ignored.
     */
    public boolean exceedsBounds(RectF bounds, boolean vertical){
        RectF itemBounds;
        for(PaintTool pt : shapes){
            if((itemBounds = pt.getBounds()) == null)
                continue;
            if(!vertical){
                if(itemBounds.left < bounds.left || itemBounds.right > bounds.right)
                    return true;
            } else {
                if(itemBounds.top < bounds.top || itemBounds.bottom > bounds.bottom)
                    return true;
            }

        }
        return false;
    }
    public void deselectAll(){
        for(PaintTool item : shapes){
            item.setSelected(false);
        }
    }
    public void drawAll(Canvas canvas){
        for(PaintTool pt : doodles){
            pt.draw(canvas);
        }
        for(PaintTool pt : stickers){
            pt.draw(canvas);
        }
        for(PaintTool pt : shapes){
            pt.draw(canvas);
        }
    }

    // 当前工具按其所属的层插在对应位置绘制: 0 涂鸦层, 1 贴图层, 2 形状层
    public void drawAround(Canvas canvas, PaintTool currentTool){
        // Example: with an ImageCutTool current, type is 1, so its mask is drawn just above the
        // stickers and its handles above all shapes. Selected shapes are skipped in the shapes
        // pass.
        final int type = currentTool == null ? -1 :
                (currentTool instanceof MosaicTool ? 0 :
                        (currentTool instanceof ImageCutTool ? 1 : 2));
        for(PaintTool pt : doodles){
            pt.draw(canvas);
        }
        if(type == 0) currentTool.draw(canvas);
        for(PaintTool pt : stickers){
            pt.draw(canvas);
        }
        if(type == 1) ((ImageCutTool) currentTool).getMask().draw(canvas);
        for(PaintTool pt : shapes){
            if(!pt.isSelected())
                pt.draw(canvas);
        }
        if(type == 2) currentTool.draw(canvas);
        else if(type == 1) ((ImageCutTool) currentTool).getHandles().draw(canvas);
    }

    public void removeItem(PaintTool item) {
        shapes.remove(item);
    }

    /**
     * Swaps the item for item.copy() at the same position and returns the copy. An item not in
     * shapes gives index -1, and set then throws IndexOutOfBoundsException.
     */
    public PaintTool replaceItem(PaintTool item){
        int idx = shapes.indexOf(item);
        PaintTool copy = item.copy();
        shapes.set(idx, copy);
        return copy;
    }
}
