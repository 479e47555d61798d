/*
 * Runs the launch screen. On creation it reads the screenshot_monitor preference and starts the
 * ImageDbChangeListener service when that preference is on and the service is not already running.
 * It then builds a horizontal strip of pictures that PictureLoadTask fills in the background.
 * Picking a picture from the strip, or from BrowserActivity opened through the bottom bar, ends in
 * startMainActivity. The launch and each opened picture are followed by a call to
 * com.tencent.beacon.f.a.a that carries a type or index parameter, and Back asks for confirmation
 * before finishing.
 */
package com.tencent.qpaint.gallery;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.tencent.qpaint.ActivityBase;
import com.tencent.qpaint.ImageDbChangeListener;
import com.tencent.qpaint.MainActivity;
import com.tencent.qpaint.R;
import com.tencent.qpaint.browser.BrowserActivity;
import com.tencent.qpaint.util.DialogUtils;
import com.tencent.qpaint.util.Logger;
import com.tencent.qpaint.util.SystemUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GalleryActivity extends ActivityBase {
    private RecyclerView recyclerView;
    private View bottomBar;
    /**
     * Package-visible so PictureLoadTask can swap in the loaded list. loadPictures runs before
     * this field is assigned in onCreate; that works only because onPostExecute is posted to the
     * main thread, so it cannot run until onCreate has returned.
     */
    GalleryAdapter adapter;
    final String TAG = GalleryActivity.class.getSimpleName();
    /**
     * Created once per activity and reused for every Back dialog.
     */
    DialogInterface.OnClickListener exitListener = new ExitDialogListener(this);

    private void loadPictures() {
        new PictureLoadTask(this).execute();
    }

    /**
     * Shared end point of both picking paths. The intent carries either the browser's result data
     * or a "uri" extra, and only its target class is replaced, so those extras reach MainActivity.
     */
    final void startMainActivity(Intent intent) {
        intent.setClass(this, MainActivity.class);
        startActivity(intent);
    }

    final void openBrowser() {
        Intent intent = new Intent();
        intent.setClass(this, BrowserActivity.class);
        intent.putExtra("single", true);
        try {
            // Request code 0 is the value onActivityResult matches to recognise this result.
            startActivityForResult(intent, 0);
        } catch (ActivityNotFoundException e) {
            // If no activity can handle the intent, a long toast is shown instead of letting the
            // exception escape.
            Toast.makeText(this, "Can't find the photo album application, please install and try again", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks fall through silently. Only an OK result with request code 0 forwards
        // the returned intent to MainActivity.
        if (RESULT_OK == resultCode) {
            if (requestCode == 0) {
                startMainActivity(data);
                // report to beacon
                Map<String, String> params = new HashMap<>();
                // Index 0 marks a picture chosen in the browser. GalleryItemListener uses 1 to 10
                // for strip positions and -1 for positions beyond that.
                params.put("index", "0");
                com.tencent.beacon.f.a.a("OpenImage", true, -1, -1, params, false, false);
                Logger.d(TAG, "Beacon: Open image from browser(0)");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appInForeground = true;
        Logger.d(TAG, "Beacon init.");
        com.tencent.beacon.f.a.a(this);
        initialized = true;
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The preference defaults to true, so an install with nothing stored starts the service.
        boolean isBoolean = defaultSharedPreferences.getBoolean("screenshot_monitor", true);
        // Checking isServiceRunning first avoids a second startService call on repeated launches.
        if (isBoolean && !SystemUtils.isServiceRunning(getApplicationContext(), ImageDbChangeListener.class.getName())) {
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), ImageDbChangeListener.class);
            startService(intent);
        }

        // Feature id 1 is Window.FEATURE_NO_TITLE, and it must be requested before setContentView.
        requestWindowFeature(1);
        setContentView(R.layout.activity_gallery);
        loadPictures();

        bottomBar = findViewById(R.id.bottom_bar);
        bottomBar.setOnClickListener(new BottomBarClickListener(this));

        recyclerView = findViewById(R.id.horizontal_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);

        // Starts with an empty list, so getItemCount is 0 until PictureLoadTask supplies the real
        // list.
        adapter = new GalleryAdapter(this, new ArrayList());
        recyclerView.setAdapter(adapter);
        // Must be set before cells are bound, because bindItemView attaches click handlers only
        // when itemListener is non-null.
        adapter.setItemListener(new GalleryItemListener(this));

        // report to beacon
        Map<String, String> params = new HashMap<>();
        params.put("type", "1");
        com.tencent.beacon.f.a.a("LaunchApp", true, -1, -1, params, false, false);
        Logger.d(TAG, "Beacon: Launch(1)");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every Back press shows the confirm dialog; finishing is left to the positive button in
        // ExitDialogListener.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                DialogUtils.showConfirmDialog(this, "Вы действительно хотите выйти?", "Отмена", "Ок", exitListener);
                break;
            default:
                break;
        }

        return false;
    }
}
