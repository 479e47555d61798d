/*
 * Background service that watches the external MediaStore images table and can post a notification
 * offering to open a screenshot in MainActivity. onStartCommand registers a ScreenshotObserver on
 * the images URI, and onDestroy unregisters it. The service is sticky. When its task is removed
 * and the "screenshot_monitor" preference is on (it defaults to on), it schedules its own restart
 * one second later through AlarmManager. showScreenshotNotification passes the screenshot URI to
 * MainActivity as the "uri_screenshot" extra.
 */
package com.tencent.qpaint;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;

public class ImageDbChangeListener extends Service {
    ContentResolver resolver;
    String lastImageName = "";
    /**
     * new Handler() binds to the looper of the thread that constructs the service, so the
     * observer's callbacks are delivered on that thread.
     */
    private ContentObserver observer = new ScreenshotObserver(this, new Handler());

    public void showScreenshotNotification(Context context, String screenshotUri) {
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.drawable.ic_stat_notify);
        String tickerStr = "Нажмите, чтобы открыть в Q Paint";
        builder.setTicker(tickerStr);
        builder.setWhen(System.currentTimeMillis());
        builder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(),
                R.drawable.ic_launcher));
        String title = "Новый скриншот";
        builder.setContentTitle(title);
        String content = "Нажмите, чтобы открыть в Q Paint";
        builder.setContentText(content);
        builder.setDefaults(Notification.DEFAULT_SOUND);
        builder.setAutoCancel(true);
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("uri_screenshot", screenshotUri);
        // FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 0, so the
        // extra always holds the latest URI; FLAG_ONE_SHOT lets the intent be used once.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_CANCEL_CURRENT);
        builder.setContentIntent(pendingIntent);
        Notification notification = builder.build();
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 0 makes a newer screenshot notification replace the previous one instead of
        // stacking.
        notificationManager.notify(0, notification);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    @Override
    public void onDestroy() {
        // resolver is assigned in onStartCommand, so this relies on a start having happened before
        // the service is destroyed.
        resolver.unregisterContentObserver(observer);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        resolver = getApplicationContext().getContentResolver();
        // A repeated start registers the observer once.
        resolver.unregisterContentObserver(observer);
        // true also reports changes to descendant URIs, such as individual image rows.
        resolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer);
        // START_STICKY lets the system recreate the service after killing it; the intent is not
        // read here, so a null redelivery does no harm.
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        if (pref.getBoolean("screenshot_monitor", true)) {
            Intent restartIntent = new Intent(getApplicationContext(), this.getClass());
            restartIntent.setPackage(getPackageName());
            // Request code 1 keeps this intent separate from the notification's code 0.
            PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 1, restartIntent, PendingIntent.FLAG_ONE_SHOT);
            AlarmManager alarmService = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
            // ELAPSED_REALTIME does not wake the device, so the restart fires after 1000 ms or at
            // the next wake.
            alarmService.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1000, pendingIntent);
        }
    }
}
