/*
 * Checks two editing rules without any screen. The first is how EditController's shared history
 * steps back and forth across layer steps and picture steps, and how it drops the redo steps when
 * a new step is recorded. The second is how PaintLayers picks the item under a point. Native
 * graphics mode gives real bitmaps, so the recycling of a dropped picture's bitmap can be
 * observed. Pictures are 40 by 30 ARGB bitmaps in a BitmapTransform; shapes are rectangles whose
 * bounds are set directly.
 */
package com.tencent.qpaint.tool;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.tencent.qpaint.BitmapTransform;
import com.tencent.qpaint.EditController;
import com.tencent.qpaint.PaintLayers;
import com.tencent.qpaint.QPaintView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditRulesTest {
    private final QPaintView view = new QPaintView(RuntimeEnvironment.getApplication());

    private static BitmapTransform picture() {
        BitmapTransform picture = new BitmapTransform();
        picture.setBitmap(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        return picture;
    }

    private ShapeTool rect(float left, float top, float right, float bottom) {
        ShapeTool shape = new ShapeTool(view, ShapeType.rect, RuntimeEnvironment.getApplication());
        shape.bounds.set(left, top, right, bottom);
        // bounds is written directly, so updateStrokeBounds is called to bring the shape's stroke
        // bounds in line with it.
        shape.updateStrokeBounds();
        return shape;
    }

    @Test
    public void historyStepsThroughLayersThenPictures() {
        EditController history = EditController.getInstance();
        BitmapTransform first = picture();
        // EditController is a shared instance, so the history is reset to the first picture before
        // anything is recorded.
        history.resetWith(first);
        PaintLayers one = new PaintLayers();
        history.recordLayers(one);
        assertFalse(history.canRedo());
        BitmapTransform cropped = picture();
        history.recordPicture(cropped);
        PaintLayers two = new PaintLayers();
        history.recordLayers(two);

        // Steps recorded: first picture, layers one, cropped picture, layers two. One undo leaves
        // the cropped picture current, a second returns to the first picture and layers one, and
        // two redos come back to layers two.
        history.undo();
        assertSame(cropped, history.currentPicture());
        history.undo();
        assertSame(first, history.currentPicture());
        assertSame(one, history.currentLayers());
        history.redo();
        history.redo();
        assertSame(two, history.currentLayers());

        // A new step after an undo drops what could be redone, and its picture.
        history.undo();
        // Two undos lead back to the first picture and layers one, so the new layer step discards
        // both the cropped picture, whose bitmap is recycled, and layers two.
        history.undo();
        history.recordLayers(new PaintLayers());
        assertFalse(history.canRedo());
        assertTrue(cropped.bitmap.isRecycled());
        history.rewind();
        assertFalse(history.canUndo());
        assertSame(first, history.currentPicture());
    }

    @Test
    public void onlyShapesAreHitTopmostFirst() {
        PaintLayers layers = new PaintLayers();
        ShapeTool lower = rect(0, 0, 100, 100);
        ShapeTool upper = rect(50, 50, 150, 150);
        layers.addItem(lower);
        layers.addItem(upper);
        // The mosaic is added last and so is topmost, yet neither point returns it: only shapes
        // take part in hit testing.
        layers.addItem(new MosaicTool(view, DrawMode.rect, RuntimeEnvironment.getApplication()));
        // (75, 75) lies in both rectangles; the later-added upper one wins, and the hit also
        // selects it.
        assertSame(upper, layers.hitTest(75, 75));
        assertTrue(upper.isSelected());
        // (20, 20) lies only in the lower rectangle; (300, 300) lies in neither and gives null.
        assertSame(lower, layers.hitTest(20, 20));
        assertNull(layers.hitTest(300, 300));
        layers.deselectAll();
        assertFalse(upper.isSelected());
    }
}
