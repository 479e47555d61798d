/*
 * Drives BrowserActivity in single-pick mode over a media store holding six written photos in two
 * folders. The tests check time grouping, the album drawer, picking by tap and by long press, and
 * the camera cell. setUp writes and inserts every photo before building the activity, so the first
 * load finds them, and then waits until rows are laid out. Picks are checked through the
 * activity's result code and its "uri" extra.
 */
package com.tencent.qpaint.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.tencent.qpaint.R;
import com.tencent.qpaint.TestPhotos;
import com.tencent.qpaint.util.SystemUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrowserActivityTest {
    /**
     * One hour in milliseconds.
     */
    private static final long HOUR = 3600 * 1000L;
    private File trip;
    private File camera;
    private BrowserActivity activity;

    /** Three photos of a trip two days ago, and three camera photos of the last minutes. */
    @Before
    public void setUp() throws Exception {
        TestPhotos.registerMediaStore();
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        trip = new File(pictures, "Trip");
        camera = new File(pictures, "Camera");
        long now = System.currentTimeMillis();
        for (int i = 0; i < 3; i++) {
            // Trip photos are 48 hours old and camera photos fresh, one minute apart within each
            // folder, so the two sets lie far apart in time.
            insert(new File(trip, "t" + i + ".png"), now - 48 * HOUR - i * 60000L);
            insert(new File(camera, "c" + i + ".png"), now - i * 60000L);
        }
        // With "single" set to true, a pick finishes the activity with a result.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class).putExtra("single", true);
        // setup() takes the activity through create, start and resume until it is visible.
        ActivityController<BrowserActivity> controller = Robolectric.buildActivity(BrowserActivity.class, intent).setup();
        activity = controller.get();
        awaitPhotos();
    }

    private static void insert(File file, long time) throws Exception {
        TestPhotos.write(file.getParentFile(), file.getName(), 200, 150, 0xff2196f3, 25000);
        // The file's own time and the row's time agree: milliseconds here, seconds in the row.
        file.setLastModified(time);
        TestPhotos.insert(file, time / 1000);
    }

    private ClusterPhotoFragment photos() {
        return (ClusterPhotoFragment) activity.getSupportFragmentManager().findFragmentById(R.id.photo_container);
    }

    private void awaitPhotos() throws Exception {
        // A non-null clusterList means loading is done; more than one child means the camera row
        // and at least one photo row are laid out.
        TestPhotos.await(() -> photos() != null && photos().clusterList != null && photos().listView.getChildCount() > 1);
    }

    /** The thumbnail of the first photo row, which follows the camera row. */
    private View firstThumbnail() {
        // Child 0 is the camera row, so child 1 is the first row of photos; its tag holds the
        // row's GridViewHolder.
        GridViewHolder row = (GridViewHolder) photos().listView.getChildAt(1).getTag();
        return row.thumbnails[0].getImage();
    }

    private void assertPicked(View thumbnail) {
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // Each thumbnail's tag is its PicFileStruct, whose path must come back as the "uri" extra.
        assertEquals(((PicFileStruct) thumbnail.getTag()).getPath(), shadow.getResultIntent().getStringExtra("uri"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void recentPhotosAreGroupedByTime() {
        ArrayList groups = photos().clusters;
        // Two groups: the camera photos from minutes ago and the trip photos from two days ago.
        assertEquals(2, groups.size());
        assertEquals(PageType.PAGE_RECENT, activity.currentPage);
        PicFileStruct newest = ((com.tencent.qpaint.common.PhotoGroup) groups.get(0)).getFirst();
        // c0 was written 0 minutes ago, so it is the newest photo and heads the first group.
        assertEquals(new File(camera, "c0.png").getPath(), newest.getPath());
        // The camera row, then one row for each group.
        assertEquals(3, photos().listView.getAdapter().getCount());
    }

    @Test
    public void drawerListsTheAlbumsAndChoosingOneShowsItsPhotos() throws Exception {
        // The options menu is built into a RoboMenu; clicking its first item asks for the drawer.
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        ((RoboMenuItem) menu.getItem(0)).click();
        // The drawer slides in over frames, which the host draws.
        for (int frame = 0; frame < 30; frame++) {
            // Thirty frames of 20 ms advance the clock by 600 ms, and computeScroll moves the
            // drawer on each frame.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            activity.drawerLayout.computeScroll();
        }
        assertTrue(activity.drawerLayout.isDrawerOpen(activity.drawerView));
        AlbumListAdapter albums = activity.albumListFragment.adapter;
        // Three entries: the recent bucket first with all six photos, then Camera, then Trip with
        // three.
        assertEquals(3, albums.getCount());
        assertEquals("recent_id", albums.getBucket(0).getId());
        assertEquals(6, albums.getBucket(0).getCount());
        assertEquals("Camera", albums.getBucket(1).getName());
        assertEquals(3, albums.getBucket(2).getCount());

        ListView list = activity.findViewById(R.id.album_list);
        // Position 2 is the Trip album.
        list.performItemClick(null, 2, 2);
        assertEquals(PageType.PAGE_SINGLE_ALBUM, activity.currentPage);
        assertEquals("Trip", activity.currentAlbumName);
        awaitPhotos();
        // The single-album page holds exactly Trip's three photos, each in Trip's folder.
        assertEquals(3, photos().clusterList.size());
        for (Object photo : photos().clusterList) {
            assertEquals(trip.getPath(), new File(((PicFileStruct) photo).getPath()).getParent());
        }
    }

    @Test
    public void tappingAPhotoReturnsItsPath() {
        View thumbnail = firstThumbnail();
        thumbnail.performClick();
        assertPicked(thumbnail);
    }

    @Test
    public void aLongPressShowsThePhotoAndTappingItReturnsIt() {
        View thumbnail = firstThumbnail();
        // True means the long press was consumed.
        assertTrue(thumbnail.performLongClick());
        PopupWindow popup = activity.viewBigPopWindow;
        assertTrue(popup.isShowing());
        // Clicking the popup's content picks the same photo that a tap would.
        popup.getContentView().performClick();
        assertPicked(thumbnail);
    }

    @Test
    public void multiSelectRebuildsTheCameraRowForPhotos() {
        View camera = photos().listView.getChildAt(0);
        photos().inMultiMode = true;
        // With multi mode on, rebinding position 0 with the camera row as the recycled view must
        // return a photo row rather than reuse the camera layout.
        View row = photos().listView.getAdapter().getView(0, camera, photos().listView);
        assertTrue(row.getTag() instanceof GridViewHolder);
    }

    @Test
    public void theCameraCellAsksForAPhotoAndReturnsIt() {
        photos().listView.getChildAt(0).performClick();
        // The capture intent must name an output location, because the result comes back with null
        // data.
        Intent capture = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        assertNotNull(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        File photo = new File(shadowOf(activity).getResultIntent().getStringExtra("uri"));
        // The captured photo is returned from the app's own directory, and the file must exist.
        assertEquals(SystemUtils.appDir, photo.getParent());
        assertTrue(photo.exists());
    }
}
