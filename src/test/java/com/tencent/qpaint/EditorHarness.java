/*
 * Base for the editor tests: before each test a fresh MainActivity opens the photo that writePhoto
 * draws, and the helpers drive it with touches placed through the picture's matrix, idle the main
 * looper after every step, and read pixels from the render that saving uses.
 */
package com.tencent.qpaint;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The editor on a grey 300 x 200 photo with a red square from (120, 70) to (180, 130). Points are
 * given in the photo's pixels and mapped to the view as the editor fits the photo.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowDrawingSurfaceView.class)
public abstract class EditorHarness {
    /**
     * Colours as ARGB ints, compared with pixels exactly; BOARD is what the tests expect where a
     * cut leaves the picture empty.
     */
    static final int GREY = 0xff808080;
    static final int RED = 0xffff0000;
    static final int BOARD = 0xff363636;
    MainActivity activity;
    QPaintView view;

    static File writePhoto() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(GREY);
        Paint red = new Paint();
        red.setColor(RED);
        // Right and bottom are exclusive, so red fills pixels 120 to 179 by 70 to 129, and (150,
        // 100) lies well inside.
        new Canvas(bitmap).drawRect(120, 70, 180, 130, red);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    static MainActivity open(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ((ShadowDrawingSurfaceView.Surface) activity.picView.getHolder()).create();
        idle(0);
        return activity;
    }

    @Before
    public void setUp() throws Exception {
        TestPhotos.registerMediaStore();
        activity = open(new Intent().putExtra("uri", writePhoto().getPath()));
        view = activity.picView;
    }

    static void idle(long millis) {
        // idleFor moves the looper's clock forward and runs what falls due, so idle(0) runs only
        // queued work, while idle(600) also fires tasks delayed by up to 600 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A point of the photo in view coordinates. */
    float[] at(float x, float y) {
        float[] point = {x, y};
        // The matrix maps photo pixels to view coordinates without the zoom; onScreen in
        // EditorTest adds that.
        view.getPicInfo().matrix.mapPoints(point);
        return point;
    }

    void touch(int action, float[] point) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, point[0], point[1], 0);
        view.dispatchTouchEvent(event);
        // The view handles the event during the dispatch, so it can be recycled at once.
        event.recycle();
        idle(0);
    }

    void tap(float[] point) {
        touch(MotionEvent.ACTION_DOWN, point);
        touch(MotionEvent.ACTION_UP, point);
    }

    /** A finger drawn from one point to another; the tools time a gesture by the wall clock. */
    void drag(float[] from, float[] to) throws InterruptedException {
        touch(MotionEvent.ACTION_DOWN, from);
        Thread.sleep(160);
        // Ten even moves end on the target: from (0, 0) to (100, 50) they pass (10, 5), (20, 10)
        // and so on.
        for (int i = 1; i <= 10; i++) {
            touch(MotionEvent.ACTION_MOVE, new float[] {from[0] + (to[0] - from[0]) * i / 10, from[1] + (to[1] - from[1]) * i / 10});
        }
        touch(MotionEvent.ACTION_UP, to);
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        idle(0);
    }

    /** The picture with its markups, as saving renders it. */
    int pixel(float[] point) {
        // The point indexes the render directly, so the tests pass view coordinates from at().
        return view.renderBitmap(null, false).getPixel((int) point[0], (int) point[1]);
    }

    void drawRect(float[] from, float[] to) throws InterruptedException {
        click(R.id.iv_shape);
        click(R.id.iv_shape_rect);
        drag(from, to);
    }

    void drawRect() throws InterruptedException {
        drawRect(at(20, 20), at(80, 60));
    }

}
