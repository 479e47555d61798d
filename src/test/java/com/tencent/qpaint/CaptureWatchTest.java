/*
 * Tests the screenshot watch: the boot receiver starting ImageDbChangeListener unless the
 * screenshot_monitor preference is off, the service notifying once per new capture with an intent
 * that opens the editor, the editor asking about unsaved edits before loading it, and a restart
 * alarm when the task is removed. Captures are written to Pictures/Screenshots and inserted into
 * the media store, and the main looper is idled so the service's observer runs.
 */
package com.tencent.qpaint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import com.tencent.qpaint.browser.MediaQueryHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/** Test names hold no "screenshot": the watch matches it in any path, and the test folders carry them. */
public class CaptureWatchTest extends EditorHarness {
    private final File screenshots = new File(Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_PICTURES), "Screenshots");

    private NotificationManager notifications() {
        return (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private File screenshot(String name) throws Exception {
        // A 240 x 400 image; the width of 240 is what later tests check to tell the capture apart
        // from the harness photo.
        File file = TestPhotos.write(screenshots, name, 240, 400, 0xff3f51b5, 0);
        TestPhotos.insert(file, System.currentTimeMillis() / 1000);
        idle(0);
        return file;
    }

    /** The intent that tapping the screenshot notification fires. */
    private Intent notificationIntent() {
        // The service's notification is looked up under id 0 with no tag.
        Notification notification = shadowOf(notifications()).getNotification(0);
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void theBootBroadcastStartsTheWatchUnlessItIsOff() {
        activity.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(activity.getPackageName()));
        idle(0);
        // getNextStartedService takes the intent off the queue, so the null below means the second
        // boot started nothing.
        Intent started = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(ImageDbChangeListener.class.getName(), started.getComponent().getClassName());

        // commit writes synchronously, so the receiver already reads false on the next broadcast.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("screenshot_monitor", false).commit();
        activity.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(activity.getPackageName()));
        idle(0);
        assertNull(shadowOf(activity.getApplication()).getNextStartedService());
    }

    @Test
    public void aNewCaptureIsNotifiedOnceAndOtherPhotosNot() throws Exception {
        // Starts the service as the system would, with flags 0 and start id 1.
        Robolectric.buildService(ImageDbChangeListener.class).create().startCommand(0, 1);
        // A change while no image is stored notifies nothing.
        activity.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        idle(0);
        assertEquals(0, shadowOf(notifications()).size());
        File shot = screenshot("Screenshot_1.png");
        assertEquals(shot.getPath(), notificationIntent().getStringExtra("uri_screenshot"));
        assertEquals(MainActivity.class.getName(), notificationIntent().getComponent().getClassName());

        // After clearing, neither reinserting the same capture nor a cache photo with time 0 and
        // no "screenshot" in its path may notify again.
        notifications().cancelAll();
        TestPhotos.insert(shot, System.currentTimeMillis() / 1000);
        idle(0);
        TestPhotos.insert(TestPhotos.write(activity.getCacheDir(), "cat.png", 50, 50, 0xff00ff00, 0), 0);
        idle(0);
        assertEquals(0, shadowOf(notifications()).size());
    }

    @Test
    public void theNotificationOpensTheCaptureInTheEditor() throws Exception {
        Robolectric.buildService(ImageDbChangeListener.class).create().startCommand(0, 1);
        screenshot("Screenshot_2.png");
        MainActivity editor = open(notificationIntent());
        // The loaded bitmap is 240 wide, so the editor opened the capture and not another photo.
        assertEquals(240, editor.picView.getPicInfo().bitmap.getWidth());
    }

    @Test
    public void aCaptureForAnOpenEditorAsksAboutTheEditsThenLoads() throws Exception {
        Robolectric.buildService(ImageDbChangeListener.class).create().startCommand(0, 1);
        screenshot("Screenshot_3.png");
        drawRect();
        // Delivering the intent to the open editor, which holds an unsaved rectangle, shows the
        // dialog instead of loading at once.
        activity.onNewIntent(notificationIntent());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // "Сохранить" saves the picture with its markup, then the screenshot loads.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertEquals(240, view.getPicInfo().bitmap.getWidth());
        // The save is the only JPEG in the media store; await keeps checking because its row may
        // appear after the click returns.
        TestPhotos.await(() -> MediaQueryHelper.queryCountArgs(activity, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null, "mime_type=?", new String[] {"image/jpeg"}) == 1);
    }

    @Test
    public void removingTheTaskSchedulesARestart() {
        ImageDbChangeListener service = Robolectric.buildService(ImageDbChangeListener.class).create().startCommand(0, 1).get();
        service.onTaskRemoved(new Intent());
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // The alarm's PendingIntent wraps the intent that restarts the service.
        Intent restart = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(ImageDbChangeListener.class.getName(), restart.getComponent().getClassName());
    }
}
