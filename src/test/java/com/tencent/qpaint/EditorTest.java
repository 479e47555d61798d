/*
 * Drives the editor through its features on the harness photo: loading from intents and the media
 * store, arrow, shape, doodle, text, mosaic, crop, cut and copy, selection, undo and redo, colour
 * settings, pinch zoom and the top buttons. Each test acts through clicks and touches that idle
 * the main looper, then checks pixels of the saving render, view state or what the activity
 * started.
 */
package com.tencent.qpaint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.tencent.qpaint.browser.BrowserActivity;
import com.tencent.qpaint.setting.SettingActivity;
import com.tencent.qpaint.tool.PaintTool;
import com.tencent.qpaint.tool.TextShape;
import com.tencent.qpaint.util.ImageUtils;

import org.junit.Test;

import java.io.File;

public class EditorTest extends EditorHarness {
    @Test
    public void thePhotoOfTheIntentIsLoaded() {
        // Grey at (30, 30) and red at (150, 100) prove the photo and its square loaded; with no
        // edit yet, undo is off while save is on.
        assertTrue(view.hasPic());
        assertEquals(GREY, pixel(at(30, 30)));
        assertEquals(RED, pixel(at(150, 100)));
        assertFalse(activity.undo.isEnabled());
        assertTrue(activity.save.isEnabled());
    }

    @Test
    public void anEditIntentOrNoIntentLoadsAPhotoOfTheMediaStore() throws Exception {
        // The width of 200 tells this photo from the harness one, whether it comes by the edit URI
        // or, with a bare intent, from the media store.
        File photo = TestPhotos.write(activity.getCacheDir(), "big.png", 200, 150, GREY, 25000);
        TestPhotos.insert(photo, System.currentTimeMillis() / 1000);
        Intent edit = new Intent(Intent.ACTION_EDIT).setDataAndType(
                android.net.Uri.parse("content://media/external/images/media/1"), "image/*");
        assertEquals(200, open(edit).picView.getPicInfo().bitmap.getWidth());
        assertEquals(200, open(new Intent()).picView.getPicInfo().bitmap.getWidth());
    }

    @Test
    public void theFirstLaunchTipGoesOnATap() {
        View tip = activity.findViewById(R.id.iv_tips_content);
        assertEquals(View.VISIBLE, tip.getVisibility());
        tip.performClick();
        idle(0);
        assertEquals(View.GONE, tip.getVisibility());
        // The tip's dismissal is stored, so first_launch reads false afterwards.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("first_launch", true));
    }

    @Test
    public void anArrowIsDrawn() throws Exception {
        // With no tool chosen the drag draws an arrow, pink by default, through (60, 30), the
        // middle of its path.
        drag(at(20, 30), at(100, 30));
        assertEquals(PaintTool.colorPink, pixel(at(60, 30)));
    }

    @Test
    public void aShapeIsDrawn() throws Exception {
        click(R.id.iv_shape);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_shape_mode).getVisibility());
        click(R.id.iv_shape_rect);
        drag(at(20, 20), at(80, 60));
        // (50, 40) is the middle of the box dragged from (20, 20) to (80, 60).
        assertEquals(PaintTool.colorPink, pixel(at(50, 40)));
    }

    @Test
    public void aDoodleIsCommittedAfterThePause() throws Exception {
        click(R.id.iv_doodle);
        drag(at(20, 30), at(100, 30));
        // Right after the stroke the render is still grey; only after 600 ms of looper time is the
        // doodle committed.
        assertEquals(GREY, pixel(at(60, 30)));
        idle(600);
        assertEquals(PaintTool.colorPink, pixel(at(60, 30)));
    }

    @Test
    public void typedTextShows() throws Exception {
        click(R.id.iv_text);
        tap(at(60, 30));
        EditText input = activity.findViewById(R.id.et_text_input);
        assertEquals(View.VISIBLE, input.getVisibility());
        for (int key : new int[] {KeyEvent.KEYCODE_H, KeyEvent.KEYCODE_I, KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_O, KeyEvent.KEYCODE_K}) {
            input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        // ENTER added nothing, so the text is the single line "hiok".
        assertEquals("hiok", input.getText().toString());
        // A tap away commits the text; then more than 20 of the 4,000 pixels with x from 20 to 119
        // and y from 10 to 49 must differ from grey.
        tap(at(250, 180));
        int changed = 0;
        for (int x = 20; x < 120; x++) {
            for (int y = 10; y < 50; y++) {
                changed += pixel(at(x, y)) == GREY ? 0 : 1;
            }
        }
        assertTrue(changed > 20);
    }

    /** Types a committed text at (60, 30) of the photo. */
    private TextShape type(String text) throws Exception {
        click(R.id.iv_text);
        tap(at(60, 30));
        ((EditText) activity.findViewById(R.id.et_text_input)).setText(text);
        tap(at(250, 180));
        return (TextShape) view.markupSession.hitTest((int) at(60, 30)[0], (int) at(60, 30)[1]);
    }

    @Test
    public void reEditingATextKeepsOneText() throws Exception {
        PointF middle = type("Hello").getCenter();
        EditText input = activity.findViewById(R.id.et_text_input);
        float[] on = {middle.x, middle.y};
        // Two taps on the committed text bring the input back.
        tap(on);
        tap(on);
        assertEquals(View.VISIBLE, input.getVisibility());
        input.setText("Hello again");
        tap(at(250, 180));
        PaintLayers layers = view.markupSession;
        // Removing the text found there leaves nothing at that point, so the re-edit replaced the
        // text rather than adding a second one.
        layers.removeItem(layers.hitTest((int) on[0], (int) on[1]));
        assertNull(layers.hitTest((int) on[0], (int) on[1]));
    }

    @Test
    public void theModeIconOfAMovedTextChangesItsBackground() throws Exception {
        PointF middle = type("Hello").getCenter();
        tap(new float[] {middle.x, middle.y});
        // The selected text is dragged 60 pixels down before its icon is used.
        drag(new float[] {middle.x, middle.y}, new float[] {middle.x, middle.y + 60});
        RectF bounds = new RectF(((TextShape) view.selectedEffect).getBoundsRect());
        float padding = ImageUtils.dpToPx(activity, 10);
        // The mode icon sits one padding of 10 dp outside the box's top-left corner; tapping it
        // leaves the input hidden and gives the text a background that covers the corner pixel
        // checked below.
        tap(new float[] {bounds.left - padding, bounds.top - padding});
        assertEquals(View.GONE, activity.findViewById(R.id.et_text_input).getVisibility());
        assertNotEquals(GREY, view.renderBitmap(null, false).getPixel((int) bounds.left + 1, (int) bounds.bottom - 1));
    }

    @Test
    public void aTextBoxShrunkByItsHandleKeepsItsText() throws Exception {
        TextShape text = type("WWWWWWWWWWWW");
        tap(new float[] {text.getCenter().x, text.getCenter().y});
        RectF box = text.getBoundsRect();
        float padding = ImageUtils.dpToPx(activity, 10);
        // The resize handle sits one padding outside the bottom-right corner.
        float[] handle = {box.right + padding, box.bottom + padding};
        touch(MotionEvent.ACTION_DOWN, handle);
        for (int i = 1; i <= 10; i++) {
            // Ten moves of 5 px left and half a pixel up take the handle 50 left and 5 up, where
            // it is released.
            touch(MotionEvent.ACTION_MOVE, new float[] {handle[0] - 5 * i, handle[1] - i / 2f});
        }
        float shrunk = ((TextShape) view.selectedEffect).getBoundsRect().bottom;
        touch(MotionEvent.ACTION_UP, new float[] {handle[0] - 50, handle[1] - 5});
        // On release the box takes the height of the lines, which fit the shrunk box.
        assertTrue(((TextShape) view.selectedEffect).getBoundsRect().bottom <= shrunk);
    }

    @Test
    public void aWideCharacterFitsAtTheEdgeOfTheZoomedPicture() {
        // Two spreads of 40 px per finger per step zoom to a scale of 5; the shift of 100 px per
        // step then moves both fingers right together, panning rather than zooming.
        pinch(40, 0);
        pinch(40, 0);
        pinch(0, 100);
        assertEquals(5f, view.scale, 0.01f);
        click(R.id.iv_text);
        tap(new float[] {3, view.getHeight() / 2f});
        EditText input = activity.findViewById(R.id.et_text_input);
        input.setText("\ud83d\ude00");
        tap(new float[] {200, view.getHeight() / 2f + 80});
        // The text is placed 3 px from the view's left edge, and the input closing shows the wide
        // character was committed there.
        assertEquals(View.GONE, input.getVisibility());
    }

    @Test
    public void tappingWithTheMosaicBrushLeavesNothing() {
        click(R.id.iv_mosaic);
        click(R.id.iv_mosaic_doodle);
        tap(at(50, 50));
        // Taps without movement with the mosaic brush add no undo step, even after the 600 ms
        // commit delay.
        tap(at(50, 50));
        idle(600);
        assertFalse(activity.undo.isEnabled());
    }

    @Test
    public void aDoodleDrawnLeftwardsIsBoundedByItsEndsAndKeepsItsScaledWidthAtHalfAlpha() throws Exception {
        click(R.id.iv_doodle);
        // Drawn right to left, the doodle's bounds still end at the start point on the right and
        // at the line's y at the bottom, to within 1 px.
        drag(at(100, 30), at(20, 30));
        idle(600);
        PaintTool doodle = view.markupSession.hitTest((int) at(60, 30)[0], (int) at(60, 30)[1]);
        assertEquals(at(100, 30)[0], doodle.getBounds().right, 1);
        assertEquals(at(20, 30)[1], doodle.getBounds().bottom, 1);
        tap(at(60, 30));
        // Scaling the selected doodle by 3, switching on alpha and then deselecting keeps pixels 5
        // px below the line's middle coloured.
        view.selectedEffect.onScale(3);
        click(R.id.paint_alpha_check_box);
        tap(at(250, 180));
        float[] edge = at(60, 30);
        edge[1] += 5;
        assertNotEquals(GREY, pixel(edge));
    }

    @Test
    public void mosaicChangesThePixelsItCovers() throws Exception {
        click(R.id.iv_mosaic);
        click(R.id.iv_mosaic_rect);
        Bitmap before = view.renderBitmap(null, false);
        drag(at(100, 50), at(200, 150));
        Bitmap after = view.renderBitmap(null, false);
        int changed = 0;
        float[] from = at(100, 50);
        float[] to = at(200, 150);
        // Only pixels inside the dragged box are compared before and after; more than 50 must
        // change, while (30, 30) outside stays grey.
        for (int x = (int) from[0]; x < to[0]; x++) {
            for (int y = (int) from[1]; y < to[1]; y++) {
                changed += before.getPixel(x, y) == after.getPixel(x, y) ? 0 : 1;
            }
        }
        assertTrue(changed > 50);
        assertEquals(GREY, pixel(at(30, 30)));
    }

    @Test
    public void cropConfirmKeepsTheChosenPart() throws Exception {
        click(R.id.iv_pic_crop);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_crop_bottom).getVisibility());
        // The crop frame shows the picture at 80 %, and a handle moves 5/4 of the finger's way.
        float[] corner = {view.getCropRect().left, view.getCropRect().top};
        view.getCropMatrix().mapPoints(corner);
        drag(corner, new float[] {corner[0] + 80, corner[1] + 40});
        click(R.id.iv_crop_confirm);
        Bitmap cropped = view.getPicInfo().bitmap;
        assertEquals(320 - 100, cropped.getWidth(), 2);
        assertEquals(213 - 50, cropped.getHeight(), 2);
        assertTrue(activity.undo.isEnabled());
    }

    @Test
    public void aCropAfterACancelledOneStartsWholeWithTheToolsHidden() throws Exception {
        click(R.id.iv_pic_crop);
        float[] corner = {view.getCropRect().left, view.getCropRect().top};
        view.getCropMatrix().mapPoints(corner);
        drag(corner, new float[] {corner[0] + 80, corner[1] + 40});
        click(R.id.iv_crop_cancel);
        click(R.id.iv_pic_crop);
        // While cropping, the cut and copy tools are hidden.
        assertFalse(activity.findViewById(R.id.iv_cut).isShown());
        assertFalse(activity.findViewById(R.id.iv_copy).isShown());
        click(R.id.iv_crop_confirm);
        // Confirming without a drag keeps the whole 320 x 213 picture, so the cancelled frame was
        // not kept.
        assertEquals(320, view.getPicInfo().bitmap.getWidth(), 2);
        assertEquals(213, view.getPicInfo().bitmap.getHeight(), 2);
    }

    /** Takes the region around the red square with the tool and drags it 100 pixels right. */
    private void dragRegion(int tool) throws InterruptedException {
        click(tool);
        // The frame from (110, 60) to (190, 140) encloses the red square with 10 px to spare on
        // each side, and the second drag moves it from its middle.
        drag(onScreen(110, 60), onScreen(190, 140));
        drag(onScreen(150, 100), onScreen(250, 100));
    }

    /** A point of the photo where the zoomed view shows it. */
    private float[] onScreen(float x, float y) {
        float[] point = at(x, y);
        // at() ignores the zoom, so this scales and offsets its result: at scale 2 with offset
        // -150, a view x of 100 shows at 50.
        return new float[] {point[0] * view.scale + view.offsetX, point[1] * view.scale + view.offsetY};
    }

    @Test
    public void cutMovesTheFramedRegionOfTheZoomedPicture() throws Exception {
        pinch();
        dragRegion(R.id.iv_cut);
        // The render is of the picture, not of the zoomed view, so pixels are checked with at():
        // the old place shows BOARD, the new one red, and the grey around both is untouched.
        assertEquals(BOARD, pixel(at(150, 100)));
        assertEquals(RED, pixel(at(250, 100)));
        assertEquals(GREY, pixel(at(100, 100)));
        assertEquals(GREY, pixel(at(150, 50)));
    }

    @Test
    public void copyDuplicatesARegion() throws Exception {
        dragRegion(R.id.iv_copy);
        // Copying leaves the square in place and adds a second one 100 px to the right.
        assertEquals(RED, pixel(at(150, 100)));
        assertEquals(RED, pixel(at(250, 100)));
    }

    @Test
    public void aMarkupIsSelectedMovedAndDeleted() throws Exception {
        drawRect();
        tap(at(200, 180));
        assertEquals(View.GONE, activity.delete.getVisibility());
        tap(at(50, 40));
        assertEquals(View.VISIBLE, activity.delete.getVisibility());
        // Dragging the selected rectangle 100 px down moves its pink from y 30 to y 130.
        drag(at(50, 40), at(50, 140));
        assertEquals(GREY, pixel(at(50, 30)));
        assertEquals(PaintTool.colorPink, pixel(at(50, 130)));
        click(R.id.iv_del);
        assertEquals(GREY, pixel(at(50, 130)));
    }

    @Test
    public void undoRedoAndClearAll() throws Exception {
        drawRect();
        // With the rectangle tool still active, this drag draws a second rectangle.
        drag(at(200, 20), at(280, 60));
        assertTrue(activity.undo.isEnabled());
        click(R.id.iv_undo);
        assertEquals(GREY, pixel(at(240, 40)));
        assertEquals(PaintTool.colorPink, pixel(at(50, 40)));
        assertTrue(activity.redo.isEnabled());
        click(R.id.iv_redo);
        assertEquals(PaintTool.colorPink, pixel(at(240, 40)));
        assertFalse(activity.redo.isEnabled());
        // A long press on undo clears every markup and leaves nothing to undo.
        activity.undo.performLongClick();
        idle(0);
        assertEquals(GREY, pixel(at(50, 40)));
        assertFalse(activity.undo.isEnabled());
    }

    @Test
    public void undoStopsAtAPictureLoadedFromTheAlbum() throws Exception {
        drawRect();
        click(R.id.iv_local_album);
        File lake = TestPhotos.write(activity.getCacheDir(), "lake.png", 300, 200, PaintTool.colorBlue, 0);
        // The album's result hands back a blue 300 x 200 photo by its path in "uri".
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().putExtra("uri", lake.getPath()));
        idle(0);
        drag(at(20, 30), at(100, 30));
        // The first undo removes the arrow; the second finds no step, as loading the picture ended
        // the history, so the lake stays and the earlier rectangle does not come back.
        click(R.id.iv_undo);
        click(R.id.iv_undo);
        assertEquals(PaintTool.colorBlue, pixel(at(150, 100)));
        assertEquals(PaintTool.colorBlue, pixel(at(60, 30)));
        assertFalse(activity.undo.isEnabled());
    }

    @Test
    public void colourWidthAndAlphaShowInTheNextMarkup() throws Exception {
        click(R.id.iv_color_and_size);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_color_and_size_mode).getVisibility());
        click(R.id.iv_color_blue);
        click(R.id.iv_size_xlarge);
        drag(at(20, 30), at(100, 30));
        assertEquals(PaintTool.colorBlue, pixel(at(60, 30)));
        float[] edge = at(60, 30);
        // A point half the extra-large width minus 2 px below the line's middle is still blue.
        edge[1] += PaintTool.widthXLarge / 2 - 2;
        assertEquals(PaintTool.colorBlue, pixel(edge));
        click(R.id.paint_alpha_check_box);
        drawRect(at(200, 140), at(260, 180));
        // With alpha on, the rectangle's middle mixes blue with grey, so it equals neither.
        int blended = pixel(at(230, 160));
        assertNotEquals(PaintTool.colorBlue, blended);
        assertNotEquals(GREY, blended);
    }

    @Test
    public void twoFingersZoom() {
        pinch();
        assertTrue(view.scale > 1.2f);
    }

    private void pinch() {
        // Each finger moves 11 px outwards per step, 110 px in all.
        pinch(11, 0);
    }

    /** Two fingers that each move 10 steps: apart by spread, and both by shift. */
    private void pinch(float spread, float shift) {
        long now = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 120, y, 0));
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[1].id = 1;
        for (int step = 0; step <= 10; step++) {
            MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            // At step s finger 0 sits at 120 - s(spread - shift) and finger 1 at 200 + s(spread +
            // shift); pinch(11, 0) widens their gap from 80 to 300.
            at[0].x = 120 - step * (spread - shift);
            at[1].x = 200 + step * (spread + shift);
            at[0].y = at[1].y = y;
            // The first step adds pointer index 1 to a gesture whose first finger went down alone
            // above; later steps are moves 20 ms apart.
            int action = step == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + step * 20, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 240, MotionEvent.ACTION_UP, 120, y, 0));
        idle(0);
    }

    @Test
    public void theTopButtonsOpenTheSettingsAndTheAlbum() {
        click(R.id.iv_about);
        assertEquals(SettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        click(R.id.iv_local_album);
        Intent browse = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(BrowserActivity.class.getName(), browse.getComponent().getClassName());
        // The album is opened for a single picture through the "single" extra.
        assertTrue(browse.getBooleanExtra("single", false));
    }
}
