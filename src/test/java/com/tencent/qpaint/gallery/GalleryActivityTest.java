/*
 * Starts GalleryActivity from the app's launcher intent over a media store with two padded photos
 * and one 16×16 icon. The tests check that the recent strip lists only the two photos, newest
 * first, and that the start launches the ImageDbChangeListener service. They also check that a tap
 * or a browser pick opens MainActivity with the photo's path and that back asks before leaving.
 */
package com.tencent.qpaint.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;

import com.tencent.qpaint.ImageDbChangeListener;
import com.tencent.qpaint.MainActivity;
import com.tencent.qpaint.R;
import com.tencent.qpaint.TestPhotos;
import com.tencent.qpaint.browser.BrowserActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryActivityTest {
    private File older;
    private File newer;
    private GalleryActivity gallery;
    private RecyclerView strip;

    /** Two photos and a file too small to count as one, then the app started from its launcher. */
    @Before
    public void setUp() throws Exception {
        TestPhotos.registerMediaStore();
        File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        // Seconds, as TestPhotos.insert expects.
        long now = System.currentTimeMillis() / 1000;
        older = TestPhotos.write(camera, "older.png", 200, 150, 0xff4caf50, 25000);
        TestPhotos.insert(older, now - 100);
        newer = TestPhotos.write(camera, "newer.png", 200, 150, 0xff2196f3, 25000);
        TestPhotos.insert(newer, now - 10);
        // The icon is the newest row but is tiny and unpadded; the strip must leave it out.
        TestPhotos.insert(TestPhotos.write(camera, "icon.png", 16, 16, 0xff000000, 0), now);
        // The launcher intent gives the activity the same start as a tap on the app icon.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        gallery = Robolectric.buildActivity(GalleryActivity.class, launcher).setup().get();
        strip = gallery.findViewById(R.id.horizontal_recycler_view);
        // Waiting for exactly two children shows that the icon was left out.
        TestPhotos.await(() -> strip.getChildCount() == 2);
    }

    private Intent startedEditor() {
        // getNextStartedActivity consumes the queued intent, so each call sees the next start.
        Intent intent = shadowOf(gallery).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void theStartWatchesScreenshotsAndListsTheRecentPhotosNewestFirst() {
        assertEquals(ImageDbChangeListener.class.getName(),
                shadowOf(gallery.getApplication()).getNextStartedService().getComponent().getClassName());
        assertEquals(2, strip.getAdapter().getItemCount());
        // Newest first, so child 1 is the older photo.
        strip.getChildAt(1).performClick();
        assertEquals(older.getPath(), startedEditor().getStringExtra("uri"));
    }

    @Test
    public void aTapOpensThePhotoInTheEditor() {
        strip.getChildAt(0).performClick();
        assertEquals(newer.getPath(), startedEditor().getStringExtra("uri"));
    }

    @Test
    public void aLongPressShowsThePath() {
        // Consumed, so no click opens the photo after it.
        assertTrue(strip.getChildAt(0).performLongClick());
        // The toast text is the photo's full path.
        assertEquals(newer.getPath(), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theBottomBarPicksAPhotoInTheBrowserForTheEditor() {
        gallery.findViewById(R.id.bottom_bar).performClick();
        // The browser is started for a result and in single-pick mode.
        Intent browse = shadowOf(gallery).getNextStartedActivityForResult().intent;
        assertEquals(BrowserActivity.class.getName(), browse.getComponent().getClassName());
        assertTrue(browse.getBooleanExtra("single", false));
        // Delivering RESULT_OK with a "uri" extra must make the gallery open the editor on that
        // same path.
        shadowOf(gallery).receiveResult(browse, Activity.RESULT_OK, new Intent().putExtra("uri", older.getPath()));
        assertEquals(older.getPath(), startedEditor().getStringExtra("uri"));
    }

    @Test
    public void backAsksAndOkLeaves() {
        // Back is sent straight to onKeyDown; it must show a dialog rather than leave.
        gallery.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the OK button posted before checking that the activity is finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(gallery.isFinishing());
    }
}
