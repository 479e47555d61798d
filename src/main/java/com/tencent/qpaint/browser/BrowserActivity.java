/*
 * Shows one photo page at a time in a ClusterPhotoFragment, and lists the albums in an
 * AlbumListFragment inside a drawer. Both fragments read the activity's selected list through
 * isSelected and getBucketInfoSelectedCount. Every add or remove goes through addSelectedAndUpdate
 * or removeSelectedAndUpdate, which refresh both fragments. Album data is loaded by BucketLoadTask
 * once in onCreate. It is loaded again in onResume only after BrowserMediaObserver has raised
 * mediaChanged. In single mode, a tapped photo or a camera capture ends the activity through pick.
 */
package com.tencent.qpaint.browser;

import android.app.ActionBar;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.tencent.qpaint.R;
import com.tencent.qpaint.util.ImageNameGenerator;
import com.tencent.qpaint.util.SystemUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The album browser. It opens on the recent photos grouped by time and place; the album drawer
 * switches to one album. With extra "single" a tapped photo is picked: the result carries its path
 * as "uri". Otherwise photos are selected.
 */
public class BrowserActivity extends FragmentActivity {
    /**
     * Lets onActivityResult tell the camera's reply from any other result.
     */
    static final int REQUEST_CAMERA = 1;

    /**
     * The app's own picture folder sorts before the other albums.
     */
    static String pinnedBucketId = bucketIdOf(SystemUtils.appDir);

    /**
     * Set by showPhotos to the kind of page now shown.
     */
    PageType currentPage;
    ActionBar actionBar;
    String currentAlbumName;
    boolean albumListNeedsUpdate;
    ArrayList bucketInfos;
    AlbumListFragment albumListFragment;
    DrawerLayout drawerLayout;
    View drawerView;
    /**
     * Written by BrowserMediaObserver and cleared by onResume just before the reload it triggers.
     */
    boolean mediaChanged;

    /**
     * Grouping: photos under mClusterTimeMin seconds apart stay together, those mClusterTimeMax
     * apart part, and in between those more than mClusterDistance metres apart part. Groups of at
     * most mClusterMinSize photos join a neighbour.
     */
    int mClusterTimeMin = 300;
    int mClusterTimeMax = 3600;
    int mClusterDistance = 5000;
    int mClusterMinSize = 2;

    /**
     * Shared by the thumbnails' select buttons and the switch button; PreviewSelectClickListener
     * tells them apart by view id.
     */
    View.OnClickListener selectClickListener = new PreviewSelectClickListener(this);
    AlbumPopupWindow viewBigPopWindow;

    private boolean single;
    /**
     * Photos in the order they were added; contains and remove match them with PicFileStruct's
     * equals.
     */
    private final ArrayList<PicFileStruct> selected = new ArrayList<>();
    private ClusterPhotoFragment photoFragment;
    /**
     * Holds the value that photoFragment.toggleMode last returned, and stays 0 until the first
     * switch.
     */
    private int showMode;
    private File cameraFile;
    private BrowserMediaObserver mediaObserver;

    /**
     * The media store's bucket id of a folder: the hash of its lowercased path.
     */
    private static String bucketIdOf(String folder) {
        return String.valueOf(folder.toLowerCase().hashCode());
    }

    static void sortBucketArray(ArrayList buckets) {
        Collections.sort(buckets, new BucketComparator());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);
        single = getIntent().getBooleanExtra("single", false);
        actionBar = getActionBar();
        drawerLayout = findViewById(R.id.drawer_layout);
        drawerView = findViewById(R.id.content_frame);
        drawerLayout.addDrawerListener(new BrowserDrawerListener(this));
        albumListFragment = new AlbumListFragment();
        albumListNeedsUpdate = true;
        viewBigPopWindow = new AlbumPopupWindow(this, new PreviewClickListener(this));
        mediaObserver = new BrowserMediaObserver(this, new Handler());
        // With notifyForDescendants true, a change under any image uri below the external content
        // uri raises mediaChanged. onDestroy removes the observer.
        getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, mediaObserver);
        // The recent page passes a null bucket, which means all recent photos. It is shown at
        // once, while the albums load in the background.
        showPhotos(PageType.PAGE_RECENT, null, "Недавние");
        new BucketLoadTask(this).execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem albums = menu.add("Альбом");
        albums.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        albums.setOnMenuItemClickListener(new DrawerToggleListener(this));
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Changes made while another app such as the camera is in front trigger one reload here on
        // return, however many notifications arrived.
        if (mediaChanged) {
            mediaChanged = false;
            new BucketLoadTask(this).execute();
        }
    }

    @Override
    protected void onDestroy() {
        getContentResolver().unregisterContentObserver(mediaObserver);
        super.onDestroy();
    }

    /**
     * Each call builds a new fragment and replaces the old one, so the earlier fragment's state is
     * dropped. The bucket is handed over before the transaction commits, so it is set before the
     * fragment is added.
     */
    private void showPhotos(PageType page, BucketInfo bucket, String title) {
        currentPage = page;
        currentAlbumName = title;
        actionBar.setTitle(title);
        photoFragment = new ClusterPhotoFragment();
        photoFragment.onBucketSelected(bucket);
        getSupportFragmentManager().beginTransaction().replace(R.id.photo_container, photoFragment).commit();
    }

    /**
     * Shows the photos of the album chosen in the drawer; the "recent_id" entry stands for all
     * recent photos.
     */
    void onToPhotoList(BucketInfo bucket) {
        drawerLayout.closeDrawer(drawerView);
        // The recent_id entry maps to the same null bucket as the recent page, but currentPage
        // still becomes PAGE_SINGLE_ALBUM.
        showPhotos(PageType.PAGE_SINGLE_ALBUM, "recent_id".equals(bucket.getId()) ? null : bucket, bucket.getName());
    }

    /**
     * How many selected photos lie in the album's folder; for "recent_id", all of them.
     */
    int getBucketInfoSelectedCount(BucketInfo bucket) {
        int count = 0;
        for (PicFileStruct photo : selected) {
            String folder = new File(photo.getPath()).getParent();
            // Example: with three photos selected from two folders, recent_id returns 3. An album
            // returns only those photos whose parent folder hashes to its id.
            if ("recent_id".equals(bucket.getId())
                    || bucketIdOf(folder).equals(bucket.getId())) {
                count++;
            }
        }
        return count;
    }

    /**
     * Asks the camera for a photo in a new file of the app's folder.
     */
    void callCameraReq() {
        // The file name comes from the current time. The path is kept in a field so that
        // onActivityResult can pick it after the camera returns.
        cameraFile = new File(SystemUtils.getImagePath(ImageNameGenerator.generateFileName(System.currentTimeMillis())));
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
        try {
            startActivityForResult(intent, REQUEST_CAMERA);
        } catch (ActivityNotFoundException e) {
            // With no camera app installed, only the toast appears; cameraFile stays set, but no
            // result will come back.
            Toast.makeText(this, "Can't find the camera application", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture leaves the browser open and picks nothing.
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
            pick(cameraFile.getPath());
        }
    }

    private void pick(String path) {
        // The result extra is a plain file path string, not a content uri.
        setResult(RESULT_OK, new Intent().putExtra("uri", path));
        finish();
    }

    boolean isSelected(PicFileStruct photo) {
        return selected.contains(photo);
    }

    boolean isInMultiMode() {
        return !single;
    }

    int getCurShowMode() {
        return showMode;
    }

    /**
     * Shows the photo at the state's index large, above the pressed thumbnail.
     */
    void showViewBigPopupWindow(PhotoListState state, View anchor) {
        // The callback must be set before getCurrentPic, which reads the photo at the state's
        // index.
        viewBigPopWindow.setCallback(state);
        MemoryCacheManager.getInstance().getThumbCache().loadImage(viewBigPopWindow.getCurrentPic().getPath(),
                (ImageView) viewBigPopWindow.contentView);
        viewBigPopWindow.showAboveView(anchor);
    }

    void hideViewBigPopWindow() {
        viewBigPopWindow.dismiss();
    }

    void openPicture(PicFileStruct photo) {
        addSelectedAndUpdate(photo);
    }

    /**
     * In single mode the photo is picked and the browser closes.
     */
    boolean addSelectedAndUpdate(PicFileStruct photo) {
        // In single mode the result is set and finish is called, so the selection lists are not
        // refreshed.
        if (single) {
            pick(photo.getPath());
            return true;
        }
        selected.add(photo);
        refreshLists();
        // Multi mode always reports success, so PreviewSelectClickListener always marks the button
        // selected.
        return true;
    }

    boolean removeSelectedAndUpdate(PicFileStruct photo) {
        // Returns false when the photo was not selected; both lists are refreshed either way.
        boolean removed = selected.remove(photo);
        refreshLists();
        return removed;
    }

    private void refreshLists() {
        // photoFragment is set by showPhotos during onCreate, so it exists from then on.
        photoFragment.refreshData();
        albumListFragment.refreshData();
    }

    /**
     * Switches the photos between grouped rows and one continuous grid.
     */
    void onSwitchClick() {
        // Only the mode value is stored here; the fragment redraws itself inside toggleMode.
        showMode = photoFragment.toggleMode();
    }
}
