/*
 * Tests saving the edited picture and sharing it, driven through the editor harness's view,
 * activity and click helpers. A share goes from the top menu to an item in its popup, and a
 * background task then writes the file and hands it to an SDK. To see what the SDK is given, each
 * test swaps the view's WeChat API or the QQ client held by QQAuthManager for a wrapper that
 * records its arguments. The test then waits for the progress dialog to close. The fields sent and
 * supportApi are shared between that wrapper and the tests.
 */
package com.tencent.qpaint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.qpaint.auth.QQAuthManager;
import com.tencent.qpaint.tool.PaintTool;
import com.tencent.qpaint.util.ImageUtils;
import com.tencent.qpaint.util.ResultCallback;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;

public class SaveShareTest extends EditorHarness {
    /**
     * The last request passed to sendReq through the wrapper; it stays null until a share reaches
     * WeChat.
     */
    private BaseReq sent;
    /**
     * When nonzero, this replaces the support level the wrapper reports; zero passes the real
     * value through.
     */
    private int supportApi;

    /** Waits for the share or save task: its end dismisses the progress dialog. */
    private void awaitTask() throws Exception {
        // A null dialog means the task has not begun, so waiting goes on until one exists and is
        // hidden. TestPhotos.await gives up with an AssertionError after 500 rounds.
        TestPhotos.await(() -> view.progressDialog != null && !view.progressDialog.isShowing());
    }

    /**
     * Opens the share menu first so that the popup is on screen, clicks the item inside the
     * popup's content view, then runs the work that click posted to the main thread.
     */
    private void share(int item) {
        click(R.id.iv_top_share_menu);
        activity.sharePopup.getContentView().findViewById(item).performClick();
        idle(0);
    }

    /** The WeChat stand-in, with the request it was handed kept for the test. */
    private void recordWeChat() {
        // Keeps the real API so every method except sendReq and getWXAppSupportAPI delegates to it
        // unchanged; this must run before share so the view calls the wrapper.
        final IWXAPI weChat = view.wxApi;
        view.wxApi = new IWXAPI() {
            public boolean registerApp(String appId) { return weChat.registerApp(appId); }
            public boolean isWXAppInstalled() { return weChat.isWXAppInstalled(); }
            public int getWXAppSupportAPI() { return supportApi != 0 ? supportApi : weChat.getWXAppSupportAPI(); }
            // The request is recorded before delegating, so sent is set even when the real sendReq
            // returns false.
            public boolean sendReq(BaseReq req) { sent = req; return weChat.sendReq(req); }
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) { return weChat.handleIntent(intent, handler); }
        };
    }

    @Test
    public void saveWritesThePictureWithItsMarkupToTheGallery() throws Exception {
        drawRect();
        click(R.id.iv_save);
        awaitTask();
        assertEquals(activity.getString(R.string.toast_save_succeed), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.save.isEnabled());
        // Rows are sorted by _id descending, so the first row is the one the save just inserted;
        // column 0 is the file path and column 1 the MIME type.
        Cursor row = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {"_data", "mime_type"}, null, null, "_id DESC");
        assertTrue(row.moveToFirst());
        assertEquals("image/jpeg", row.getString(1));
        Bitmap saved = BitmapFactory.decodeFile(row.getString(0));
        row.close();
        float[] inside = at(50, 40);
        // The saved image begins at the crop rectangle's corner, so the view point is shifted by
        // the crop's left and top; for example x 300 with left 100 reads column 200.
        int pixel = saved.getPixel((int) (inside[0] - view.getCropRect().left), (int) (inside[1] - view.getCropRect().top));
        // JPEG keeps the colour within a few steps per channel.
        for (int shift = 0; shift < 24; shift += 8) {
            // Shifts 0, 8 and 16 pick the blue, green and red bytes; the loop stops before 24, so
            // alpha is never compared.
            assertEquals(PaintTool.colorPink >> shift & 0xff, pixel >> shift & 0xff, 12);
        }
    }

    @Test
    public void sharingToAWeChatChatOrMomentsSendsTheImageFile() throws Exception {
        recordWeChat();
        share(R.id.top_tv_share_to_wechat);
        awaitTask();
        // The cast fails with ClassCastException if the view sends any other request type.
        SendMessageToWX.Req chat = (SendMessageToWX.Req) sent;
        assertEquals(SendMessageToWX.Req.WXSceneSession, chat.scene);
        // The image travels as a path, so the file must still exist after the task ends.
        assertTrue(new File(chat.message.mediaObject.imagePath).isFile());
        assertNotNull(chat.message.thumbData);

        share(R.id.top_tv_share_to_friends);
        awaitTask();
        // Same flow as the chat share; only the scene differs.
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, ((SendMessageToWX.Req) sent).scene);

        // An older WeChat cannot post to Moments: a toast says so and the progress dialog goes.
        sent = null;
        // Clearing sent lets assertNull prove that this attempt made no request, and the lowered
        // support level now replaces the real one that the earlier shares used.
        supportApi = 0x21010000;
        share(R.id.top_tv_share_to_friends);
        awaitTask();
        assertNull(sent);
        assertEquals(activity.getString(R.string.wx_supprot_timeline), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sharingToQqHandsTheFileToQq() throws Exception {
        // From here on the package manager lists a package under QQ's name, so the share finds QQ
        // installed.
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(activity.getPackageManager()).installPackage(qq);
        final Bundle[] shared = new Bundle[1];
        // The QQAuthManager singleton keeps its client in a private field, so reflection swaps in
        // a subclass. That subclass records the params and still calls super, so the SDK's own
        // path runs.
        Field client = QQAuthManager.class.getDeclaredField("tencent");
        client.setAccessible(true);
        client.set(QQAuthManager.getInstance(), new Tencent() {
            @Override
            public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
                shared[0] = params;
                super.shareToQQ(activity, params, listener);
            }
        });
        share(R.id.top_tv_share_to_qq);
        // The task ends on another thread, so the main looper is pumped until the params arrive.
        TestPhotos.await(() -> shared[0] != null);
        // The key "imageLocalUrl" carries the local path of the written image.
        assertTrue(new File(shared[0].getString("imageLocalUrl")).isFile());
        idle(0);
        // The share must finish without any toast, meaning no error was reported.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void sharingToWeComOpensItsShareScreenOrItsDownload() throws Exception {
        // No package of that name is installed yet, so the share shows an alert with the
        // ww_uninstall message instead of starting an activity.
        share(R.id.top_tv_share_to_wework);
        TestPhotos.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(activity.getString(R.string.ww_uninstall),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        PackageInfo weCom = new PackageInfo();
        weCom.packageName = "com.tencent.wework";
        shadowOf(activity.getPackageManager()).installPackage(weCom);
        share(R.id.top_tv_share_to_wework);
        TestPhotos.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // The started intent wraps the real send intent in EXTRA_INTENT; that inner intent targets
        // the wework package and its EXTRA_STREAM Uri points at the written file.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.tencent.wework", send.getPackage());
        assertTrue(new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).isFile());
    }

    @Test
    public void aShareWhoseFileIsGoneAndASaveWithoutAPictureEndAsFailures() {
        String gone = new File(activity.getCacheDir(), "gone.jpg").getPath();
        // The callbacks are driven directly, without the menu. After onSaveResult with a path that
        // was never written, both must leave the dialog hidden.
        for (ResultCallback share : new ResultCallback[] {new ShareQQCallback(view, activity), new ShareWeChatCallback(view, false)}) {
            share.onSaveStart();
            share.onSaveResult(gone, null, 1);
            assertFalse(view.progressDialog.isShowing());
        }
        // A null bitmap makes saveBitmapToFile return 2, the failure code this test expects.
        assertEquals(2, ImageUtils.saveBitmapToFile(null, gone));
    }

    @Test
    public void withoutANetworkSharingSaysSo() {
        ConnectivityManager network = (ConnectivityManager) activity.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // A null active network makes the share stop at once with err_no_network, which is why no
        // task is awaited.
        shadowOf(network).setActiveNetworkInfo(null);
        share(R.id.top_tv_share_to_wechat);
        assertEquals(activity.getString(R.string.err_no_network), ShadowToast.getTextOfLatestToast());
    }
}
