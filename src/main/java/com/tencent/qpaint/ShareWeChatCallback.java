package com.tencent.qpaint;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.Toast;

import com.tencent.beacon.f.a;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.qpaint.util.ImageUtils;
import com.tencent.qpaint.util.Logger;
import com.tencent.qpaint.util.ResultCallback;
import com.tencent.qpaint.util.SystemUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Callback listener when the user selects to share the current image to WeChat
 */
class ShareWeChatCallback implements ResultCallback {

    final QPaintView view;
    /**
     * True shares to the timeline scene, and false shares to a chat session.
     */
    final boolean toTimeline;

    ShareWeChatCallback(QPaintView view, boolean toTimeline) {
        this.view = view;
        this.toTimeline = toTimeline;
    }

    @Override
    public void onSaveStart() {
        view.progressDialog = new ProgressDialog(view.getContext());
        view.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        view.progressDialog.setCancelable(false);
        if (toTimeline) {
            view.progressDialog.setMessage("Круг друзей открывается, подождите...");
        } else {
            view.progressDialog.setMessage("Wechat открывается, подождите...");
        }
        view.progressDialog.show();
    }

    /**
     * Called when the current image has been saved into a file and sharing can start.
     *
     * @param imagePath is the path to the saved image file
     * @param imageUri is the uri to the saved image file
     * @param result is the result code
     */
    @Override
    public void onSaveResult(String imagePath, Uri imageUri, int result) {
        if (result == 1) {
            if (toTimeline) {
                // Sharing to the timeline needs a client API level at least this value. Older
                // clients get a toast, and nothing is sent.
                if (view.wxApi.getWXAppSupportAPI() < 0x21020001) {
                    Toast.makeText(view.context,
                            view.getResources().getString(R.string.wx_supprot_timeline),
                            Toast.LENGTH_SHORT).show();
                    view.progressDialog.dismiss();
                    return;
                }
            }
            File f = new File(imagePath);
            if (!f.exists()) {
                String st = view.context.getString(R.string.send_img_file_not_exist);
                Toast.makeText(view.context, st + " path = " + imagePath,
                        Toast.LENGTH_LONG).show();
                view.progressDialog.dismiss();
                return;
            } else {
                // Decoded with 300 by 300 limits only to build the thumbnail. The full image is
                // sent by its path.
                Bitmap image = ImageUtils.decodeImageFile(imagePath, 300, 300, null);
                // Initialize a new instance of WXMediaMessage to send message
                WXMediaMessage msg = new WXMediaMessage();
                // Initialize a new WXImageObject
                WXImageObject imgObj = new WXImageObject();
                imgObj.setImagePath(imagePath);
                msg.mediaObject = imgObj;
                // Scale down to a thumbnail whose longer side is 100 px
                float scaleRatio = 100.0f / Math.max(image.getHeight(), image.getWidth());
                int thumbWidth = Math.round(image.getWidth() * scaleRatio);
                int thumbHeight = Math.round(image.getHeight() * scaleRatio);
                Bitmap thumb = Bitmap.createScaledBitmap(image, thumbWidth, thumbHeight, true);
                // Thumbnail shown by WeChat
                msg.thumbData = ImageUtils.bitmapToJpegBytes(thumb, true);
                // The view's own bitmap is kept. Any other decoded copy is freed once the
                // thumbnail is made.
                if (image != view.dstBitmap) {
                    ImageUtils.recycleBitmap(image);
                }
                // Initialize a new Req
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // A unique id to identify different transactions
                req.transaction = SystemUtils.makeUniqueName("img");
                req.message = msg;
                if (toTimeline) {
                    // Platform 3 in the report marks the timeline, and 1 marks a chat session.
                    req.scene = SendMessageToWX.Req.WXSceneTimeline;
                    // Report the share event to Beacon
                    Map<String, String> map = new HashMap<>();
                    // Put platform
                    map.put("platform", "3");
                    a.a("ShareImage", true, -1L, -1L, map, false, false);
                    Logger.d(QPaintView.TAG, "Beacon: Share image(3)");
                } else {
                    req.scene = SendMessageToWX.Req.WXSceneSession;
                    // Report the share event to Beacon
                    Map<String, String> map = new HashMap<>();
                    // Put platform
                    map.put("platform", "1");
                    a.a("ShareImage", true, -1L, -1L, map, false, false);
                    Logger.d(QPaintView.TAG, "Beacon: Share image(1)");
                }
                // Send the request object to WeChat client
                view.wxApi.sendReq(req);
            }
        } else {
            Toast.makeText(view.context,
                    view.getResources().getString(R.string.toast_share_fail), Toast.LENGTH_LONG).show();
        }
        System.gc();
        view.progressDialog.dismiss();
    }
}
