/*
 * Runs the app under Robolectric as a manual check rather than an assertion: it seeds the media
 * store with the given photos, launches the launcher activity, optionally follows one tap into the
 * next screen, then dumps the visible view tree and a PNG of the window. settle pumps the main
 * looper between steps so background loads can land, and the editor's surface frame is composed
 * beneath the window bitmap at the end.
 */
package com.tencent.qpaint;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Starts the app as a person would, on Robolectric: mvn -q test -Dtest=AppStart -Dphotos=a.jpg,b.png
 * copies the named images into the device's pictures folder and media store, opens the launcher
 * activity (and, with -Dopen, the screen that a tap on it starts), prints each visible view (class,
 * id, text) and writes the window to target/screen.png.
 * Its name keeps it out of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowDrawingSurfaceView.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The media store is registered before any insert below uses it.
        TestPhotos.registerMediaStore();
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        // Splitting an empty property gives one empty name, and "a.jpg,,b.png" gives an empty
        // middle one; both are skipped.
        for (String name : System.getProperty("photos", "").split(",")) {
            if (!name.isEmpty()) {
                // Only the file name is kept, so dir/a.jpg lands as Pictures/a.jpg, and a second
                // photo with the same name replaces the first.
                File photo = new File(pictures, new File(name).getName());
                Files.copy(new File(name).toPath(), photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
                TestPhotos.insert(photo, System.currentTimeMillis() / 1000);
            }
        }
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher's class name is resolved by reflection; asSubclass throws if that class is
        // not an Activity.
        Class<? extends Activity> start = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(start, launcher).setup().get();
        settle();
        // -Dopen=photo taps the first photo, -Dopen=album the album bar, and the screen they start is shown.
        String open = System.getProperty("open", "");
        if (!open.isEmpty()) {
            // -Dopen=photo needs at least one photo laid out, as it clicks child 0 of the
            // recycler.
            View target = open.equals("album") ? activity.findViewById(R.id.bottom_bar)
                    : ((ViewGroup) activity.findViewById(R.id.horizontal_recycler_view)).getChildAt(0);
            target.performClick();
            // Robolectric records the started intent instead of launching it, so the next activity
            // is built from that intent here.
            Intent next = shadowOf(activity).getNextStartedActivity();
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            if (activity instanceof MainActivity) {
                ((ShadowDrawingSurfaceView.Surface) ((MainActivity) activity).picView.getHolder()).create();
            }
            settle();
        }
        View root = activity.getWindow().getDecorView();
        print(root, "");
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        QPaintView picView = activity instanceof MainActivity ? ((MainActivity) activity).picView : null;
        if (picView != null) {
            // A shown surface punches a hole in the window, and the editor's frame shows through it.
            ReflectionHelpers.setField(SurfaceView.class, picView, "mDrawFinished", true);
        }
        root.draw(new Canvas(screen));
        if (picView != null) {
            int[] at = new int[2];
            picView.getLocationInWindow(at);
            Paint under = new Paint();
            // DST_OVER puts the surface frame beneath what the window drew, so it shows only where
            // the window is transparent.
            under.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
            new Canvas(screen).drawBitmap(((ShadowDrawingSurfaceView.Surface) picView.getHolder()).frame, at[0], at[1], under);
        }
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Window written to target/screen.png");
    }

    /** The pictures load on other threads and reach the screen through the main looper. */
    private static void settle() throws InterruptedException {
        // Forty rounds of running the looper's queued tasks and sleeping 25 ms give the other
        // threads about a second of real time.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    private static void print(View view, String indent) {
        // A hidden or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Views without an id (NO_ID is -1) print no #name.
        String id = view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Each level of the tree indents two more spaces.
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
