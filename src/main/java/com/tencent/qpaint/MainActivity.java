/*
 * Runs the picture editing screen. It binds the toolbar, the three drop-down tool boxes, the crop
 * bar and the share popup to one QPaintView, and turns each tap into view calls plus an integer
 * message code posted to handler. A picture comes from the launching intent, from onNewIntent (a
 * path held in imagePath until loadPendingImage runs) or from the album picker through
 * onActivityResult. Each route decodes it at the target size, enables save and the action buttons,
 * and selects the arrow tool when no tool is chosen yet. The fields currentToolView,
 * currentShapeView, currentMosaicView, currentToolBox and previousToolView hold the selection, and
 * onClick moves the highlight between them. initViews must run after setContentView and before
 * anything touches the view fields.
 */
package com.tencent.qpaint;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.beacon.f.a;
import com.tencent.qpaint.tool.MosaicTool;
import com.tencent.qpaint.tool.PaintTool;
import com.tencent.qpaint.tool.StrokeTool;
import com.tencent.qpaint.browser.BrowserActivity;
import com.tencent.qpaint.browser.MediaQueryHelper;
import com.tencent.qpaint.setting.SettingActivity;
import com.tencent.qpaint.util.DialogUtils;
import com.tencent.qpaint.util.ImageSize;
import com.tencent.qpaint.util.ImageUtils;
import com.tencent.qpaint.util.Logger;
import com.tencent.qpaint.util.NetworkUtils;
import com.tencent.qpaint.util.SystemUtils;

import java.util.HashMap;
import java.util.Map;

public class MainActivity extends ActivityBase implements View.OnClickListener {

    /**
     * Tag passed to every Logger call in this class.
     */
    static final String TAG = MainActivity.class.getSimpleName();

    private final String imageMimeType = "image/*";

    /**
     * Request code for the album picker, started in the iv_local_album case and matched in
     * onActivityResult.
     */
    public static final int IMAGE_CODE = 0;

    /**
     * Last mosaic and shape sub-mode picked. Reopening the mosaic or shape box resends this code,
     * so the earlier choice comes back. The defaults are the mosaic doodle and the hollow oval.
     */
    private int mosaicType = MSG_MOSAIC_DOODLE;
    private int shapeType = MSG_OVAL_HOLLOW;

    /**
     * Set to true by onCreate when loadBitmap returns null, meaning neither the given path nor the
     * newest photo could be decoded.
     */
    boolean imageLoadFailed = false;

    /**
     * Highlighted tool button. It stays null until a picture loads; the load paths then set it to
     * arrow. The tool cases in onClick call setSelected on it without a null check and depend on
     * the hasPic guard at the top of onClick.
     */
    private View currentToolView;
    /**
     * Tool that was active before crop mode. The crop confirm and cancel cases restore it.
     */
    private View previousToolView;
    /**
     * Highlighted sub-button inside the mosaic box. It starts as mosaicDoodle in initViews.
     */
    private View currentMosaicView;
    /**
     * Highlighted sub-button inside the shape box. It starts as ovalHollowShape in initViews.
     */
    private View currentShapeView;

    /**
     * Box that is open now, or null. showToolBox hides the old box before replacing this field.
     */
    private ViewGroup currentToolBox;

    QPaintView  picView;
    /**
     * Current paint settings. The color and width cases in onClick push them into both picView and
     * currentTool. The tail of onClick also writes currentStrokeWidth back into currentTool after
     * every click.
     */
    int     currentColor = PaintTool.colorPink;
    int     currentAlpha = PaintTool.fullAlpha;
    float   currentStrokeWidth;

    /**
     * Path waiting to be loaded. onCreate and onNewIntent fill it; loadPendingImage reads it and
     * resets it to null.
     */
    private String  imagePath = null;

    /**
     * Tool that receives the color, alpha and width chosen in the color and size box.
     * applyPendingEdits also reads it.
     */
    PaintTool   currentTool;

    /**
     * One handler bound to this activity. initViews hands the same instance to picView through
     * setHandler, so codes from onClick and from picView share one queue.
     */
    Handler handler = new MessageHandler(this);

    /**
     * Button listener for the save-changes dialog that onNewIntent shows.
     */
    DialogInterface.OnClickListener saveChangesListener = new DialogClickListener(this);

    /**
     * Color and size box: six color swatches and four width swatches. The update methods cast each
     * swatch to CustomizedImageView, so the layout must use that class for these ids.
     */
    private ViewGroup   colorAndSizeMode;
    private ImageView   redColor;
    private ImageView   yellowColor;
    private ImageView   blueColor;
    private ImageView   greenColor;
    private ImageView   whiteColor;
    private ImageView   blackColor;
    private ImageView   smallSize;
    private ImageView   middleSize;
    private ImageView   largeSize;
    private ImageView   xlargeSize;

    /**
     * Checked stands for PaintTool.halfAlpha and unchecked for PaintTool.fullAlpha, as
     * updatePaintAlpha maps them.
     */
    private CheckBox paintAlphaCheckBox;

    /**
     * Shape box with five sub-buttons. Each sub-button stores its code in shapeType and changes
     * the icon of the shape toolbar button.
     */
    private ViewGroup   shapeMode;
    private ImageView   ovalHollowShape;
    private ImageView   rectHollowShape;
    private ImageView   ovalShape;
    private ImageView   rectShape;
    private ImageView   lineShape;

    /**
     * Mosaic box with two sub-modes. Loading a new picture disables both sub-mode buttons.
     */
    private ViewGroup   mosaicMode;
    ImageView   mosaicDoodle;
    ImageView   mosaicRect;

    /**
     * Box holding the cut and copy buttons. Their cases in onClick select a tool just as the main
     * toolbar buttons do.
     */
    private ViewGroup   cutMode;
    private ImageView   cut;
    private ImageView   copy;

    private ImageView   mosaic;
    private ImageView   doodle;
    private ImageView   text;
    private ImageView   arrow;
    private ImageView   shape;
    private ImageView   picCrop;

    private ImageView   about;

    /**
     * Top bar. Its height is added to each tool box's top margin, and crop mode hides it.
     */
    private RelativeLayout topBar;
    private ImageView   localAlbum;
    ImageView   colorAndSize;
    ImageView   undo;
    ImageView   redo;
    ImageView   save;
    private ImageView topShareMenu;
    /**
     * Share popup built once in initPopupWindow. The share menu button toggles it, and onClick
     * dismisses it on any other tap.
     */
    PopupWindow sharePopup;
    private View    bottomBar;
    /**
     * Crop confirm and cancel bar. It is visible only between enterCropMode and exitCropMode.
     */
    private View    cropBottom;

    /**
     * Delete button for the selected item. Loading a new picture hides it.
     */
    ImageView   delete;
    private EditText    textInput;
    private ImageView   cropConfirm;
    private ImageView cropCancel;

    /**
     * Tool codes posted to handler. The shape codes (2 to 5 and 11) and the mosaic codes (13 and
     * 14) are also kept in shapeType and mosaicType and sent again when their box reopens.
     */
    public static final int MSG_ARROW = 0;
    public static final int MSG_MOSAIC = 1;
    public static final int MSG_OVAL_HOLLOW = 2;
    public static final int MSG_OVAL = 3;
    public static final int MSG_RECT_HOLLOW = 4;
    public static final int MSG_RECT = 5;
    public static final int MSG_DOODLE = 6;
    public static final int MSG_TEXT = 7;
    public static final int MSG_PIC_CUT = 8;
    public static final int MSG_PIC_COPY = 9;
    public static final int MSG_PIC_CROP = 10;
    public static final int MSG_LINE = 11;
    public static final int MSG_CROP_CONFIRM = 12;
    public static final int MSG_MOSAIC_DOODLE = 13;
    public static final int MSG_MOSAIC_RECT = 14;

    public static final int MSG_INIT_MOSAIC = 23;

    /**
     * Undo and redo button state codes. The crop confirm case sends MSG_UNDO_ENABLE with
     * MSG_REDO_DISABLE after it records a new picture.
     */
    public static final int MSG_UNDO_ENABLE = 100;
    public static final int MSG_UNDO_DISABLE = 101;
    public static final int MSG_REDO_ENABLE = 102;
    public static final int MSG_REDO_DISABLE = 103;

    /**
     * Item selection codes. The delete case sends MSG_NO_ITEM_SELECTED after it commits the
     * effect.
     */
    public static final int MSG_NO_ITEM_SELECTED = 104;
    public static final int MSG_ITEM_SELECTED = 105;

    public static final int MSG_CLOSE_BOX = 106;
    public static final int MSG_DISABLE_SAVE = 107;
    public static final int MSG_ENABLE_SAVE = 108;

    public static final int MSG_SHARE_QQ_FAIL = 200;

    /**
     * Clears all four width swatches, then marks the one whose width equals strokeWidth. The test
     * is exact float equality. It works because callers pass values taken from the same PaintTool
     * fields.
     */
    private void updateStrokeSelection(float strokeWidth) {
        ((CustomizedImageView) smallSize).setSizeSelected(false);
        ((CustomizedImageView) middleSize).setSizeSelected(false);
        ((CustomizedImageView) largeSize).setSizeSelected(false);
        ((CustomizedImageView) xlargeSize).setSizeSelected(false);
        // Any width that matches none of the first three lands on xlarge. If widthMiddle holds 8,
        // passing 8 marks middleSize, while passing 10 marks xlargeSize.
        if (strokeWidth == PaintTool.widthSmall) {
            ((CustomizedImageView) smallSize).setSizeSelected(true);
        } else if (strokeWidth == PaintTool.widthMiddle) {
            ((CustomizedImageView) middleSize).setSizeSelected(true);
        } else if (strokeWidth == PaintTool.widthLarge) {
            ((CustomizedImageView) largeSize).setSizeSelected(true);
        } else {
            ((CustomizedImageView) xlargeSize).setSizeSelected(true);
        }

        // Redraws all four swatches, so the old mark disappears and the new one shows.
        smallSize.invalidate();
        middleSize.invalidate();
        largeSize.invalidate();
        xlargeSize.invalidate();
    }

    /**
     * Clears all six color swatches and marks the one for color. Pink drives the swatch with the
     * red id. A color that matches none of the first five marks black. All six are then redrawn.
     */
    private void updateColorSelection(int color) {

        ((CustomizedImageView) redColor).setColorSelected(false);
        ((CustomizedImageView) yellowColor).setColorSelected(false);
        ((CustomizedImageView) blueColor).setColorSelected(false);
        ((CustomizedImageView) greenColor).setColorSelected(false);
        ((CustomizedImageView) whiteColor).setColorSelected(false);
        ((CustomizedImageView) blackColor).setColorSelected(false);
        if (color == PaintTool.colorPink) {
            ((CustomizedImageView) redColor).setColorSelected(true);
        } else if (color == PaintTool.colorYellow) {
            ((CustomizedImageView) yellowColor).setColorSelected(true);
        } else if (color == PaintTool.colorBlue) {
            ((CustomizedImageView) blueColor).setColorSelected(true);
        } else if (color == PaintTool.colorGreen) {
            ((CustomizedImageView) greenColor).setColorSelected(true);
        } else if (color == PaintTool.colorWhite) {
            ((CustomizedImageView) whiteColor).setColorSelected(true);
        } else {
            ((CustomizedImageView) blackColor).setColorSelected(true);
        }

        redColor.invalidate();
        yellowColor.invalidate();
        blueColor.invalidate();
        greenColor.invalidate();
        whiteColor.invalidate();
        blackColor.invalidate();
    }

    /**
     * Hides the open box and records box as current. It never makes box visible: callers first
     * adjust box's top margin and then set it VISIBLE. Passing null closes any box and tells
     * picView that no box is open.
     */
    void showToolBox(ViewGroup box) {
        if (currentToolBox != null) {
            currentToolBox.setVisibility(View.GONE);
        }

        currentToolBox = box;
        if (currentToolBox == null) {
            picView.setToolBoxOpen(false);
        } else {
            picView.setToolBoxOpen(true);
        }
    }

    /**
     * Switches the actions that need a picture. initViews turns them off, and each successful load
     * turns them on. The color and size button, mosaic, undo, redo, album and settings buttons are
     * not in this list.
     */
    private void setActionButtonsClickable(boolean clickable) {
        save.setClickable(clickable);
        arrow.setClickable(clickable);
        doodle.setClickable(clickable);
        shape.setClickable(clickable);
        text.setClickable(clickable);
        mosaicDoodle.setClickable(clickable);
        mosaicRect.setClickable(clickable);
        picCrop.setClickable(clickable);
    }

    /**
     * Binds every view field, routes clicks to onClick and sets the state before any load. At the
     * end undo, redo and save are disabled, no box is open and the picture actions cannot be
     * clicked.
     */
    private void initViews() {

        colorAndSizeMode = findViewById(R.id.ll_color_and_size_mode);
        redColor = findViewById(R.id.iv_color_red);
        yellowColor = findViewById(R.id.iv_color_yellow);
        blueColor = findViewById(R.id.iv_color_blue);
        greenColor = findViewById(R.id.iv_color_green);
        whiteColor = findViewById(R.id.iv_color_white);
        blackColor = findViewById(R.id.iv_color_black);
        smallSize = findViewById(R.id.iv_size_small);
        middleSize = findViewById(R.id.iv_size_middle);
        largeSize = findViewById(R.id.iv_size_large);
        xlargeSize = findViewById(R.id.iv_size_xlarge);

        paintAlphaCheckBox = findViewById(R.id.paint_alpha_check_box);

        // Unchecked means full alpha, matching the currentAlpha default. The state is set before
        // the listener is attached, so this setChecked call cannot trigger AlphaPickListener.
        paintAlphaCheckBox.setChecked(false);
        paintAlphaCheckBox.setOnCheckedChangeListener(new AlphaPickListener(this));

        shapeMode = findViewById(R.id.rl_shape_mode);
        ovalHollowShape = findViewById(R.id.iv_shape_oval_hollow);
        rectHollowShape = findViewById(R.id.iv_shape_rect_hollow);
        ovalShape = findViewById(R.id.iv_shape_oval);
        rectShape = findViewById(R.id.iv_shape_rect);
        lineShape = findViewById(R.id.iv_shape_line);
        // Oval hollow by default
        currentShapeView = ovalHollowShape;

        mosaicMode = findViewById(R.id.rl_mosaic_mode);
        // Both mosaic sub-buttons are looked up inside mosaicMode and not on the whole window.
        mosaicDoodle = mosaicMode.findViewById(R.id.iv_mosaic_doodle);
        mosaicRect = mosaicMode.findViewById(R.id.iv_mosaic_rect);
        currentMosaicView = mosaicDoodle;

        cutMode = findViewById(R.id.rl_cut_mode);
        cut = findViewById(R.id.iv_cut);
        copy = findViewById(R.id.iv_copy);

        colorAndSize = findViewById(R.id.iv_color_and_size);
        arrow = findViewById(R.id.iv_arrow);
        shape = findViewById(R.id.iv_shape);
        doodle = findViewById(R.id.iv_doodle);
        text = findViewById(R.id.iv_text);
        mosaic = findViewById(R.id.iv_mosaic);
        picCrop = findViewById(R.id.iv_pic_crop);
        about = findViewById(R.id.iv_about);

        topBar = findViewById(R.id.ll_top_bar);
        localAlbum = findViewById(R.id.iv_local_album);
        undo = findViewById(R.id.iv_undo);
        redo = findViewById(R.id.iv_redo);
        save = findViewById(R.id.iv_save);
        topShareMenu = findViewById(R.id.iv_top_share_menu);
        picView = findViewById(R.id.sv_pic);

        delete = findViewById(R.id.iv_del);
        textInput = findViewById(R.id.et_text_input);

        cropConfirm = findViewById(R.id.iv_crop_confirm);
        cropCancel = findViewById(R.id.iv_crop_cancel);

        // Gives the picture view the text field and the shared handler before any listener can
        // fire.
        picView.setEtInput(textInput);
        picView.setHandler(handler);
        bottomBar = findViewById(R.id.hsv_bottom_bar);
        cropBottom = findViewById(R.id.rl_crop_bottom);

        redColor.setOnClickListener(this);
        yellowColor.setOnClickListener(this);
        blueColor.setOnClickListener(this);
        greenColor.setOnClickListener(this);
        whiteColor.setOnClickListener(this);
        blackColor.setOnClickListener(this);
        smallSize.setOnClickListener(this);
        middleSize.setOnClickListener(this);
        largeSize.setOnClickListener(this);
        xlargeSize.setOnClickListener(this);
        ovalHollowShape.setOnClickListener(this);
        rectHollowShape.setOnClickListener(this);
        ovalShape.setOnClickListener(this);
        rectShape.setOnClickListener(this);
        lineShape.setOnClickListener(this);
        cut.setOnClickListener(this);
        copy.setOnClickListener(this);

        colorAndSize.setOnClickListener(this);
        arrow.setOnClickListener(this);
        shape.setOnClickListener(this);
        mosaic.setOnClickListener(this);
        doodle.setOnClickListener(this);
        text.setOnClickListener(this);

        mosaicDoodle.setOnClickListener(this);
        mosaicRect.setOnClickListener(this);
        about.setOnClickListener(this);
        picCrop.setOnClickListener(this);

        localAlbum.setOnClickListener(this);
        undo.setOnClickListener(this);
        // A long press on undo goes to ClearLongClickListener, while a plain tap goes to onClick.
        undo.setOnLongClickListener(new ClearLongClickListener(this));

        redo.setOnClickListener(this);
        save.setOnClickListener(this);
        topShareMenu.setOnClickListener(this);
        cropCancel.setOnClickListener(this);
        cropConfirm.setOnClickListener(this);
        delete.setOnClickListener(this);

        // A tap on the top anchor reaches onClick, which resets the picture's transform.
        findViewById(R.id.top_anchor).setOnClickListener(this);

        currentToolBox = null;
        undo.setEnabled(false);
        redo.setEnabled(false);
        save.setEnabled(false);

        // The share popup must exist before the share menu button can be tapped, because that case
        // calls sharePopup directly.
        initPopupWindow();

        setActionButtonsClickable(false);
    }

    /**
     * Turns an alpha value back into the checkbox state. Values other than halfAlpha and fullAlpha
     * leave it as is. setChecked calls the listener attached in initViews only when the state
     * actually changes.
     */
    void updatePaintAlpha(int alpha) {
        if (alpha == PaintTool.halfAlpha) {
            paintAlphaCheckBox.setChecked(true);
        } else if (alpha == PaintTool.fullAlpha) {
            paintAlphaCheckBox.setChecked(false);
        }
    }

    /**
     * Decodes imagePath at the device's target size and installs it as a fresh picture: delete
     * hidden, undo, redo and both mosaic modes disabled, save enabled. Any exception is printed.
     * If it comes from the decode, the old picture and buttons stay as they were.
     */
    private void loadImage(String imagePath) {
        try {
            ImageSize imageSize = SystemUtils.getTargetImageSize(getApplicationContext());

            // Output array passed to decodeImageFile. Its contents are not read here.
            int[] scaleSize = new int[2];
            Bitmap   tempBmp = ImageUtils.decodeImageFile(
                    imagePath, imageSize.width, imageSize.height, scaleSize);

            picView.setPicture(tempBmp, true);
            delete.setVisibility(View.GONE);
            undo.setEnabled(false);
            redo.setEnabled(false);
            mosaicDoodle.setEnabled(false);
            mosaicRect.setEnabled(false);
            save.setEnabled(true);
            // Fits the picture only after setPicture has replaced it, so the new size is measured.
            picView.fitPicToView();

            setActionButtonsClickable(true);

            // A tool is chosen only on the first load. Later loads keep the tool the user picked.
            if (currentToolView == null) {
                currentToolView = arrow;
                currentToolView.setSelected(true);
                handler.sendEmptyMessage(MSG_ARROW);
            }

        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    // Load the pending image path, then forget it.
    final void loadPendingImage(){
        // Goes through loadBitmap, so an empty or undecodable path falls back to the newest photo.
        // imagePath is cleared before the result is checked, so a failed load is not retried on a
        // later call.
        Bitmap pending = loadBitmap(imagePath);
        imagePath = null;
        if (pending != null) {
            picView.setPicture(pending, true);
            delete.setVisibility(View.GONE);
            undo.setEnabled(false);
            redo.setEnabled(false);
            mosaicDoodle.setEnabled(false);
            mosaicRect.setEnabled(false);
            save.setEnabled(true);
            picView.fitPicToView();

            setActionButtonsClickable(true);

            if (currentToolView == null) {
                currentToolView = arrow;
                currentToolView.setSelected(true);
                handler.sendEmptyMessage(MSG_ARROW);
            }

        }
    }

    // Commit a pending stroke effect to the picture.
    final void applyPendingEdits(){
        // Only a StrokeTool with a pending long press has work to commit. The effect is added to
        // the picture's list before it is drawn.
        if (currentTool instanceof StrokeTool && ((StrokeTool) currentTool).isLongPressPending()) {
            picView.addEffect(currentTool);
            picView.drawEffect(currentTool);
        }
    }

    /**
     * Decodes path. If that yields nothing, it decodes the newest photo from the media query
     * instead. Example: with path empty, the first step is skipped, one row is queried, and its
     * DATA column path is decoded. With no photos at all, null is returned. The outer Throwable
     * catch also covers errors such as running out of memory, and finally closes the cursor in
     * every case.
     */
    private Bitmap loadBitmap(final String path) {
        Cursor cursor = null;
        Bitmap   bitmap = null;

        try {
            if (!TextUtils.isEmpty(path)) {
                try {
                    ImageSize imageSize = SystemUtils.getTargetImageSize(getApplicationContext());
                    int[] scaleSize = new int[2];
                    bitmap = ImageUtils.decodeImageFile(
                            path, imageSize.width, imageSize.height, scaleSize);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            // Fall back to the first photo from the media query.
            if (bitmap == null) {
                // Asks for at most one row, the newest photo.
                cursor = MediaQueryHelper.queryRecentPhotos(this, 1);
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToPosition(0);
                    String filePath = cursor.getString(cursor.getColumnIndex(
                            MediaStore.MediaColumns.DATA));
                    ImageSize imageSize = SystemUtils.getTargetImageSize(getApplicationContext());
                    int[] scaleSize = new int[2];
                    bitmap = ImageUtils.decodeImageFile(
                            filePath, imageSize.width, imageSize.height, scaleSize);
                }
            }
        } catch (Throwable t) {
            // Return whatever was decoded so far.
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return bitmap;
    }

    // Switch to the fullscreen crop layout
    final void enterCropMode(){
        // Hides the editing bars, shows the crop bar and freezes the picture. INVISIBLE keeps the
        // top bar's space in the layout, while GONE releases it.
        topBar.setVisibility(View.INVISIBLE);
        undo.setVisibility(View.GONE);
        redo.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);
        cropBottom.setVisibility(View.VISIBLE);
        picView.freeze();

    }

    /**
     * Undoes enterCropMode. The picture is unfrozen first, then the bars come back.
     */
    private void exitCropMode(){
        picView.unfreeze();
        topBar.setVisibility(View.VISIBLE);
        undo.setVisibility(View.VISIBLE);
        redo.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.VISIBLE);
        cropBottom.setVisibility(View.GONE);
    }

    /**
     * Returns the DATA column of the first row for contentUri. It returns null when the query
     * gives no cursor or no rows. The cursor is closed even when reading throws.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String result = null;
        String[] proj = { MediaStore.Images.Media.DATA };

        // Open a cursor through the content resolver
        Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);

        try {
            if (cursor != null && cursor.moveToFirst()) {
                // getColumnIndexOrThrow throws if the column is absent. Both callers wrap this call
                // in a catch for Exception, and the cursor is closed first.
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                result = cursor.getString(columnIndex);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Builds the share popup at 190 dp wide and wrap-content high. Its four entries report to
     * onClick. A tap on its background also reaches onClick, and the dismiss step there closes the
     * popup.
     */
    public void initPopupWindow() {

        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.popup_window, null, false);

        sharePopup = new PopupWindow(layout,
                ImageUtils.dpToPx(this, 190.0f), ViewGroup.LayoutParams.WRAP_CONTENT);

        layout.setOnClickListener(this);

        TextView shareToWeChat = layout.findViewById(R.id.top_tv_share_to_wechat);
        TextView shareToFriends = layout.findViewById(R.id.top_tv_share_to_friends);
        TextView shareToQQ = layout.findViewById(R.id.top_tv_share_to_qq);
        TextView shareToWeWork = layout.findViewById(R.id.top_tv_share_to_wework);

        shareToWeChat.setOnClickListener(this);
        shareToFriends.setOnClickListener(this);
        shareToQQ.setOnClickListener(this);
        shareToWeWork.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed picker result is ignored.
        if (resultCode != RESULT_OK) {
            return ;
        }

        switch (requestCode) {
            case IMAGE_CODE: {
                // The picker returns the chosen file path in the "uri" extra, and loadImage
                // decodes it.
                final String imagePath = data.getStringExtra("uri");
                loadImage(imagePath);
                a.a("ChangeImage", true, -1L, -1L, null, false, false);
                Logger.d(TAG, "Beacon: Change image from browser.");

                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Until a picture is loaded only the album and settings buttons respond.
        if (!picView.hasPic() && v.getId() != R.id.iv_local_album && v.getId() != R.id.iv_about) {
            return;
        }

        // Any tap other than the share menu button closes an open popup first. The share menu case
        // toggles the popup on its own.
        if (v.getId() != R.id.iv_top_share_menu && sharePopup != null && sharePopup.isShowing()) {
            sharePopup.dismiss();
            picView.setShareBoxOpen(false);
        }


        // Any tap other than the three box buttons closes the open box. The box buttons open or
        // close their own box in their cases below.
        if (v.getId() != R.id.iv_color_and_size && v.getId() != R.id.iv_shape && v.getId() != R.id.iv_mosaic) {
            showToolBox(null);
        }

        // A new map for each click. It holds the single key and value recorded by the case that
        // runs.
        Map<String, String> keyValuePair = new HashMap<>();
        switch (v.getId()) {
            case R.id.top_anchor:{
                // Resets the picture's transform and resends the selection state.
                picView.resetTransform();
                picView.sendSelectionMessage();
                break;
            }
            case R.id.iv_local_album:{
                Intent intent = new Intent();
                intent.setClass(this, BrowserActivity.class);
                // Asks the browser for a single picture. A missing activity shows a toast and does
                // not crash.
                intent.putExtra("single", true);
                try {
                    startActivityForResult(intent, IMAGE_CODE);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(this, "Can't find the photo album application, please install and try again", Toast.LENGTH_LONG).show();
                }
                break;
            }
            case R.id.iv_top_share_menu:{
                if (sharePopup != null && sharePopup.isShowing()) {
                    sharePopup.dismiss();
                    picView.setShareBoxOpen(false);
                } else {
                    // Drops the popup 3 dp below the menu button and tells picView that the share
                    // box is open.
                    sharePopup.showAsDropDown(v,0, ImageUtils.dpToPx(this, 3.0f));
                    picView.setShareBoxOpen(true);
                }

                break;
            }
            case R.id.top_tv_share_to_wechat:{
                // A network type of 0 counts as offline. The four share entries all refuse with
                // the same toast in that case.
                if (NetworkUtils.getNetworkType(this) != 0) {
                    // The first two share entries call the same view method, with false and with
                    // true.
                    picView.shareToWeChat(false);
                } else {
                    Toast.makeText(this, R.string.err_no_network, Toast.LENGTH_LONG).show();
                }

                break;
            }
            case R.id.top_tv_share_to_friends:{
                if (NetworkUtils.getNetworkType(this) != 0) {
                    picView.shareToWeChat(true);
                } else {
                    Toast.makeText(this, R.string.err_no_network, Toast.LENGTH_LONG).show();
                }

                break;
            }
            case R.id.top_tv_share_to_qq:{
                if (NetworkUtils.getNetworkType(this) != 0) {
                    picView.shareToQQ(this);
                } else {
                    Toast.makeText(this, R.string.err_no_network, Toast.LENGTH_LONG).show();
                }

                break;
            }
            case R.id.top_tv_share_to_wework: {
                if (NetworkUtils.getNetworkType(this) != 0) {
                    picView.shareWithText("com.tencent.wework",
                            "https://admin.wework.qq.com/d/AxpJCA", R.string.ww_uninstall);

                } else {
                    Toast.makeText(this, R.string.err_no_network, Toast.LENGTH_LONG).show();
                }
                break;
            }
            case R.id.iv_save:{
                // Commits any held long-press stroke before the picture is exported, so it appears
                // in the output.
                applyPendingEdits();
                picView.shareImage();
                break;
            }
            case R.id.iv_crop_cancel:{
                // Leaves crop mode and gives the highlight back to the tool active before crop,
                // then resends that tool's code from picView.getMsgType().
                exitCropMode();
                picView.sendSelectionMessage();
                currentToolView.setSelected(false);
                currentToolView = previousToolView;
                currentToolView.setSelected(true);

                // The shape box was closed by the showToolBox(null) call above, so the shape
                // sub-button highlight is cleared when shape comes back.
                if (currentToolView == shape) {
                    currentShapeView.setSelected(false);
                }

                handler.sendEmptyMessage(picView.getMsgType());
                break;
            }
            case R.id.iv_crop_confirm:{
                exitCropMode();

                // Renders the crop rectangle into a new bitmap. On null the picture stays
                // unchanged and only the selection state is resent.
                Bitmap cropBitmap = picView.renderBitmap(picView.getCropRect(), false);
                if (cropBitmap != null) {
                    picView.setPicture(cropBitmap, false);
                    picView.fitPicToView();
                    // Records the cropped picture as a history step. Undo becomes possible, and
                    // redo is cleared because a new step follows.
                    EditController.getInstance().recordPicture(picView.getPicInfo());
                    handler.sendEmptyMessage(MSG_UNDO_ENABLE);
                    handler.sendEmptyMessage(MSG_REDO_DISABLE);
                } else {
                    picView.sendSelectionMessage();
                }
                // Restores the pre-crop tool in the same way as the cancel case.
                currentToolView.setSelected(false);
                currentToolView = previousToolView;
                currentToolView.setSelected(true);

                if (currentToolView == shape) {
                    currentShapeView.setSelected(false);
                }

                handler.sendEmptyMessage(picView.getMsgType());
                break;
            }
            // Toggles the color and size box. Its top margin is the button's top plus the top bar
            // height. Example: a button top of 120 with a bar of 96 puts the box at 216.
            case R.id.iv_color_and_size:{
                if (currentToolBox != colorAndSizeMode) {
                    showToolBox(colorAndSizeMode);
                    ViewGroup.MarginLayoutParams lp =
                            (ViewGroup.MarginLayoutParams) colorAndSizeMode.getLayoutParams();
                    lp.topMargin = colorAndSize.getTop() + topBar.getHeight();
                    colorAndSizeMode.setLayoutParams(lp);
                    colorAndSizeMode.setVisibility(View.VISIBLE);
                } else {
                    showToolBox(null);
                }
                break;
            }
            case R.id.iv_arrow:{
                // Switches to the arrow tool and clears the shape sub-button highlight.
                currentToolView.setSelected(false);
                currentShapeView.setSelected(false);
                arrow.setSelected(true);
                currentToolView = arrow;
                handler.sendEmptyMessage(MSG_ARROW);
                break;
            }
            // Opening the shape box also makes shape the tool and resends shapeType. Closing the
            // box leaves the tool as it is.
            case R.id.iv_shape:{
                if (currentToolBox != shapeMode) {
                    showToolBox(shapeMode);
                    ViewGroup.MarginLayoutParams lp =
                            (ViewGroup.MarginLayoutParams) shapeMode.getLayoutParams();
                    lp.topMargin = shape.getTop() + topBar.getHeight();
                    shapeMode.setLayoutParams(lp);
                    currentToolView.setSelected(false);
                    currentToolView = shape;
                    currentToolView.setSelected(true);
                    currentShapeView.setSelected(true);
                    handler.sendEmptyMessage(shapeType);
                    shapeMode.setVisibility(View.VISIBLE);
                } else {
                    showToolBox(null);
                }
                break;
            }
            // Switches to the doodle tool and clears the shape sub-button highlight.
            case R.id.iv_doodle:{
                currentToolView.setSelected(false);
                currentShapeView.setSelected(false);
                doodle.setSelected(true);
                currentToolView = doodle;
                handler.sendEmptyMessage(MSG_DOODLE);
                break;
            }
            // Cut and copy switch the tool like any toolbar button, each with its own code.
            case R.id.iv_cut:{
                currentToolView.setSelected(false);
                currentShapeView.setSelected(false);
                cut.setSelected(true);
                currentToolView = cut;
                handler.sendEmptyMessage(MSG_PIC_CUT);
                break;
            }
            case R.id.iv_copy:{
                currentToolView.setSelected(false);
                currentShapeView.setSelected(false);
                copy.setSelected(true);
                currentToolView = copy;
                handler.sendEmptyMessage(MSG_PIC_COPY);
                break;
            }
            // Switches to the text tool and clears the shape sub-button highlight.
            case R.id.iv_text:{
                currentToolView.setSelected(false);
                currentShapeView.setSelected(false);
                text.setSelected(true);
                currentToolView = text;
                handler.sendEmptyMessage(MSG_TEXT);
                break;
            }
            // Mirrors the shape case: opening selects mosaic and resends mosaicType, the last
            // mosaic sub-mode picked.
            case R.id.iv_mosaic:{
                if (currentToolBox != mosaicMode) {

                    showToolBox(mosaicMode);
                    ViewGroup.MarginLayoutParams lp =
                            (ViewGroup.MarginLayoutParams) mosaicMode.getLayoutParams();
                    lp.topMargin = mosaic.getTop() + topBar.getHeight();
                    mosaicMode.setLayoutParams(lp);

                    currentToolView.setSelected(false);
                    currentToolView = mosaic;
                    currentToolView.setSelected(true);
                    currentMosaicView.setSelected(true);
                    handler.sendEmptyMessage(mosaicType);
                    mosaicMode.setVisibility(View.VISIBLE);
                } else {
                    showToolBox(null);
                }
                break;
            }
            case R.id.iv_pic_crop:{
                // Saves the current tool before switching, so crop confirm and cancel can restore
                // it.
                previousToolView = currentToolView;
                currentToolView.setSelected(false);
                currentShapeView.setSelected(false);
                picCrop.setSelected(true);
                currentToolView = picCrop;
                handler.sendEmptyMessage(MSG_PIC_CROP);
                break;
            }
            case R.id.iv_about:{
                // Highlights the settings button and starts the settings screen.
                about.setSelected(true);
                Intent intent = new Intent();

                intent.setClass(this, SettingActivity .class);
                startActivity(intent);

                break;
            }
            case R.id.iv_del:{
                // Commits the selected effect and reports that nothing is selected. The recorded
                // action code is 3.
                picView.commitEffect();
                handler.sendEmptyMessage(MSG_NO_ITEM_SELECTED);

                keyValuePair.put("action", "3");
                a.a("EditMarkup", true, -1L, -1L,
                        keyValuePair, false, false);
                Logger.d(TAG, "Beacon: Delete(3)");
                break;
            }
            case R.id.iv_undo:{

                // The recorded action code is 1 for undo and 2 for redo.
                picView.undo();

                keyValuePair.put("action", "1");
                a.a("EditMarkup", true, -1L, -1L,
                        keyValuePair, false, false);
                Logger.d(TAG, "Beacon: Undo(1)");
                break;
            }
            case R.id.iv_redo:{
                picView.redo();

                keyValuePair.put("action", "2");
                a.a("EditMarkup", true, -1L, -1L,
                        keyValuePair, false, false);
                Logger.d(TAG, "Beacon: Redo(2)");
                break;
            }
            case R.id.iv_color_red:{
                // Each color case does the same five steps: set currentColor, update the preview
                // button, mark the swatch, then push color and alpha into picView and currentTool.
                // The codes are red 1, yellow 2, blue 3, green 4, black 5 and white 6, which is
                // not the order of the swatch ids.
                currentColor = PaintTool.colorPink;
                ((CustomizedImageView) colorAndSize).setCurrentColor(currentColor);
                updateColorSelection(currentColor);
                picView.setEffectColor(currentColor, currentAlpha);
                currentTool.setColor(currentColor);
                currentTool.setAlpha(currentAlpha);

                keyValuePair.put("color", "1");
                a.a("PickColor", true, -1L, -1L,
                        keyValuePair, false, false);
                Logger.d(TAG, "Beacon: Pick color(1)");
                break;
            }
            case R.id.iv_color_yellow:{
                currentColor = PaintTool.colorYellow;
                ((CustomizedImageView) colorAndSize).setCurrentColor(currentColor);
                updateColorSelection(currentColor);
                picView.setEffectColor(currentColor, currentAlpha);
                currentTool.setColor(currentColor);
                currentTool.setAlpha(currentAlpha);

                keyValuePair.put("color", "2");
                a.a("PickColor", true, -1L, -1L,
                        keyValuePair, false, false);
                Logger.d(TAG, "Beacon: Pick color(2)");
                break;
            }
            case R.id.iv_color_blue:{
                currentColor = PaintTool.colorBlue;
                ((CustomizedImageView) colorAndSize).setCurrentColor(currentColor);
                updateColorSelection(currentColor);
                picView.setEffectColor(currentColor, currentAlpha);
                currentTool.setColor(currentColor);
                currentTool.setAlpha(currentAlpha);

                keyValuePair.put("color", "3");
                a.a("PickColor", true, -1L, -1L,
                        keyValuePair, false, false);
                Logger.d(TAG, "Beacon: Pick color(3)");
                break;
            }
            case R.id.iv_color_green:{
                currentColor = PaintTool.colorGreen;
                ((CustomizedImageView) colorAndSize).setCurrentColor(currentColor);
                updateColorSelection(currentColor);
                picView.setEffectColor(currentColor, currentAlpha);
                currentTool.setColor(currentColor);
                currentTool.setAlpha(currentAlpha);

                keyValuePair.put("color", "4");
                a.a("PickColor", true, -1L, -1L,
                        keyValuePair, false, false);
                Logger.d(TAG, "Beacon: Pick color(4)");
                break;
            }
            case R.id.iv_color_white:{
                currentColor = PaintTool.colorWhite;
                ((CustomizedImageView) colorAndSize).setCurrentColor(currentColor);
                updateColorSelection(currentColor);
                picView.setEffectColor(currentColor, currentAlpha);
                currentTool.setColor(currentColor);
                currentTool.setAlpha(currentAlpha);

                keyValuePair.put("color", "6");
                a.a("PickColor", true, -1L, -1L,
                        keyValuePair, false, false);
                Logger.d(TAG, "Beacon: Pick color(6)");
                break;
            }
            case R.id.iv_color_black:{
                currentColor = PaintTool.colorBlack;
                ((CustomizedImageView) colorAndSize).setCurrentColor(currentColor);
                updateColorSelection(currentColor);
                picView.setEffectColor(currentColor, currentAlpha);
                currentTool.setColor(currentColor);
                currentTool.setAlpha(currentAlpha);

                keyValuePair.put("color", "5");
                a.a("PickColor", true, -1L, -1L,
                        keyValuePair, false, false);
                Logger.d(TAG, "Beacon: Pick color(5)");
                break;
            }
            case R.id.iv_size_small:{
                // The stored width and the preview width differ. The preview uses a quarter, half,
                // three quarters or all of previewDiameter (22 dp in onCreate), while the stroke
                // uses 2, 4, 8 or 14 dp.
                currentStrokeWidth = PaintTool.widthSmall;
                ((CustomizedImageView) colorAndSize).setStrokeWidth(PaintTool.previewDiameter / 4.0f);
                updateStrokeSelection(currentStrokeWidth);
                picView.setEffectStrokeWidth(currentStrokeWidth);
                currentTool.setStrokeWidth(currentStrokeWidth);

                keyValuePair.put("width", "1");
                a.a("PickLineWidth", true, -1L, -1L,
                        keyValuePair, false, false);
                Logger.d(TAG, "Beacon: Pick width(1)");
                break;
            }
            case R.id.iv_size_middle:{
                // Middle preview is half of previewDiameter. With previewDiameter at 44, that is
                // 22.
                currentStrokeWidth = PaintTool.widthMiddle;
                ((CustomizedImageView) colorAndSize).setStrokeWidth(PaintTool.previewDiameter / 2.0f);
                updateStrokeSelection(currentStrokeWidth);
                picView.setEffectStrokeWidth(currentStrokeWidth);
                currentTool.setStrokeWidth(currentStrokeWidth);

                keyValuePair.put("width", "2");
                a.a("PickLineWidth", true, -1L, -1L,
                        keyValuePair, false, false);
                Logger.d(TAG, "Beacon: Pick width(2)");
                break;
            }
            case R.id.iv_size_large:{
                // Large preview is three quarters of previewDiameter. With previewDiameter at 44,
                // that is 33.
                currentStrokeWidth = PaintTool.widthLarge;
                ((CustomizedImageView) colorAndSize).setStrokeWidth(PaintTool.previewDiameter * 3.0f / 4.0f);
                updateStrokeSelection(currentStrokeWidth);
                picView.setEffectStrokeWidth(currentStrokeWidth);
                currentTool.setStrokeWidth(currentStrokeWidth);

                keyValuePair.put("width", "3");
                a.a("PickLineWidth", true, -1L, -1L,
                        keyValuePair, false, false);
                Logger.d(TAG, "Beacon: Pick width(3)");
                break;
            }
            case R.id.iv_size_xlarge:{
                // Extra large preview uses the full previewDiameter.
                currentStrokeWidth = PaintTool.widthXLarge;
                ((CustomizedImageView) colorAndSize).setStrokeWidth(PaintTool.previewDiameter);
                updateStrokeSelection(currentStrokeWidth);
                picView.setEffectStrokeWidth(currentStrokeWidth);
                currentTool.setStrokeWidth(currentStrokeWidth);

                keyValuePair.put("width", "4");
                a.a("PickLineWidth", true, -1L, -1L,
                        keyValuePair, false, false);
                Logger.d(TAG, "Beacon: Pick width(4)");
                break;
            }
            // Each shape sub-button drops the old highlights, makes shape the tool with a matching
            // icon, stores its code in shapeType for the next time the box opens, moves the
            // sub-highlight and sends the code. The old sub-button must be cleared before
            // currentShapeView is reassigned.
            case R.id.iv_shape_line:{
                currentToolView.setSelected(false);
                currentShapeView.setSelected(false);
                shape.setSelected(true);
                shape.setImageResource(R.drawable.btn_line);
                currentToolView = shape;
                shapeType = MSG_LINE;
                currentShapeView = lineShape;
                currentShapeView.setSelected(true);
                handler.sendEmptyMessage(MSG_LINE);
                break;
            }
            // Same steps for the hollow oval, which is also the initial shapeType.
            case R.id.iv_shape_oval_hollow:{
                currentToolView.setSelected(false);
                currentShapeView.setSelected(false);
                shape.setSelected(true);
                shape.setImageResource(R.drawable.btn_oval_hollow);
                currentToolView = shape;
                shapeType = MSG_OVAL_HOLLOW;
                currentShapeView = ovalHollowShape;
                currentShapeView.setSelected(true);
                handler.sendEmptyMessage(MSG_OVAL_HOLLOW);
                break;
            }
            case R.id.iv_shape_rect_hollow:{
                currentToolView.setSelected(false);
                currentShapeView.setSelected(false);
                shape.setSelected(true);
                shape.setImageResource(R.drawable.btn_rect_hollow);
                currentToolView = shape;
                shapeType = MSG_RECT_HOLLOW;
                currentShapeView = rectHollowShape;
                currentShapeView.setSelected(true);
                handler.sendEmptyMessage(MSG_RECT_HOLLOW);
                break;
            }
            case R.id.iv_shape_oval:{
                currentToolView.setSelected(false);
                currentShapeView.setSelected(false);
                shape.setSelected(true);
                shape.setImageResource(R.drawable.btn_oval);
                currentToolView = shape;
                shapeType = MSG_OVAL;
                currentShapeView = ovalShape;
                currentShapeView.setSelected(true);
                handler.sendEmptyMessage(MSG_OVAL);
                break;
            }
            case R.id.iv_shape_rect:{
                currentToolView.setSelected(false);
                currentShapeView.setSelected(false);
                shape.setSelected(true);
                shape.setImageResource(R.drawable.btn_rect);
                currentToolView = shape;
                shapeType = MSG_RECT;
                currentShapeView = rectShape;
                currentShapeView.setSelected(true);
                handler.sendEmptyMessage(MSG_RECT);
                break;
            }
            // Same pattern for mosaic: the icon, mosaicType and currentMosaicView change together,
            // so reopening the box restores this sub-mode.
            case R.id.iv_mosaic_doodle:{
                currentToolView.setSelected(false);
                currentMosaicView.setSelected(false);
                mosaic.setSelected(true);
                mosaic.setImageResource(R.drawable.btn_mosaic);
                currentToolView = mosaic;
                mosaicType = MSG_MOSAIC_DOODLE;
                currentMosaicView = mosaicDoodle;
                currentMosaicView.setSelected(true);
                handler.sendEmptyMessage(MSG_MOSAIC_DOODLE);
                break;
            }
            case R.id.iv_mosaic_rect:{
                currentToolView.setSelected(false);
                currentMosaicView.setSelected(false);
                mosaic.setSelected(true);
                mosaic.setImageResource(R.drawable.btn_mosaic_rect);
                currentToolView = mosaic;
                mosaicType = MSG_MOSAIC_RECT;
                currentMosaicView = mosaicRect;
                currentMosaicView.setSelected(true);
                handler.sendEmptyMessage(MSG_MOSAIC_RECT);
                break;
            }
            default:
                break;
        }

        // Runs after every case. It redraws the preview button and reapplies currentStrokeWidth to
        // currentTool, even after taps that did not change the width.
        colorAndSize.invalidate();
        if (currentTool != null) {
            currentTool.setStrokeWidth(currentStrokeWidth);
        }
    }

    /**
     * Order matters here. The window feature must be requested before setContentView. The
     * PaintTool widths must be set before updateStrokeSelection compares against them. The views
     * must exist before the intent is handled and the picture loaded.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.d(TAG, "onCreate()");
        super.onCreate(savedInstanceState);

        // The initialized flag keeps this step to one run, even when the activity is created
        // again.
        if (!initialized) {
            Logger.d(TAG, "Beacon init.");
            a.a(this);
            initialized = true;
        }

        getWindow().setBackgroundDrawable(null);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Widths are stored in pixels converted from dp, so the swatch comparisons and the stroke
        // match on every screen density.
        PaintTool.widthSmall = ImageUtils.dpToPx(this, 2.0f);
        PaintTool.widthMiddle = ImageUtils.dpToPx(this, 4.0f);
        PaintTool.widthLarge = ImageUtils.dpToPx(this, 8.0f);
        PaintTool.widthXLarge = ImageUtils.dpToPx(this, 14.0f);
        PaintTool.previewDiameter = ImageUtils.dpToPx(this, 22.0f);

        setContentView(R.layout.activity_main);
        initViews();

        // The middle width is the default. Its preview uses half of previewDiameter, matching the
        // iv_size_middle case.
        currentStrokeWidth = PaintTool.widthMiddle;
        ((CustomizedImageView) colorAndSize).setStrokeWidth(PaintTool.previewDiameter / 2.0f);
        updateStrokeSelection(currentStrokeWidth);
        updateColorSelection(currentColor);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = preferences.edit();
        // Written on each launch. It turns the high picture size setting off on low-end devices
        // and on everywhere else, overwriting any earlier value.
        editor.putBoolean("pref_key_high_pic_size", !SystemUtils.isLowEndDevice(getApplicationContext()));
        editor.apply();

        // Pick up an image passed in by the launching intent
        Intent intent = getIntent();
        if (intent != null) {
            String action = intent.getAction();
            String type = intent.getType();

            // An edit intent for an image resolves its content URI to a file path. If that throws,
            // imagePath stays null, and loadBitmap falls back to the newest photo.
            if (Intent.ACTION_EDIT.equals(action) && type != null && type.startsWith("image/")) {
                try {
                    Uri uri = Uri.parse(intent.getDataString());
                    imagePath = getRealPathFromURI(uri);
                } catch (Exception e) {
                    Logger.e(TAG, "From action.edit parse URI error!");
                }

                Map<String, String> keyValuePair = new HashMap<>();
                keyValuePair.put("type", "4");
                a.a("LaunchApp", true, -1L, -1L,
                        keyValuePair, false, false);
                Logger.d(TAG, "Beacon: Launch by photo edit(4)");
                if (!appInForeground) {
                    appInForeground = true;
                }

            } else {
                // Otherwise the "uri" extra is tried first, then "uri_screenshot". The screenshot
                // branch runs whenever "uri" is empty, even if "uri_screenshot" is empty too.
                try {
                    imagePath = intent.getStringExtra("uri");
                    if (TextUtils.isEmpty(imagePath)) {
                        imagePath = intent.getStringExtra("uri_screenshot");
                        Map<String, String> keyValuePair = new HashMap<>();
                        keyValuePair.put("type", "3");
                        a.a("LaunchApp", true, -1L, -1L,
                                keyValuePair, false, false);
                        Logger.d(TAG, "Beacon: Launch by screenshot(3)");
                        if (!appInForeground) {
                            appInForeground = true;
                        }
                    }
                } catch (Exception e) {
                    Logger.e(TAG, e.getMessage());
                }
            }
        }

        // Unlike loadPendingImage, this path leaves imagePath set after loading.
        Bitmap bitmap = loadBitmap(imagePath);
        if (bitmap != null) {
            picView.setPicture(bitmap, true);
            undo.setEnabled(false);
            redo.setEnabled(false);
            save.setEnabled(true);

            setActionButtonsClickable(true);

            if (currentToolView == null) {
                currentToolView = arrow;
                currentToolView.setSelected(true);
                handler.sendEmptyMessage(MSG_ARROW);
            }
        } else {
            imageLoadFailed = true;
        }

        // The tips overlay appears only while "first_launch" is unset or true. Once inflated, the
        // stub id is gone from the hierarchy, so the null check prevents a second inflate. The
        // same editor is handed to DismissHintListener.
        if (preferences.getBoolean("first_launch", true)) {
            ViewStub tipsStub = findViewById(R.id.iv_tips);
            if (tipsStub != null) {
                tipsStub.inflate();

                ImageView tipsStubInflated = findViewById(R.id.iv_tips_content);
                tipsStubInflated.setOnClickListener(new DismissHintListener(this,
                        tipsStubInflated, editor));
            }
        }
    }

    @Override
    public void onDestroy(){
        // Frees the picture and the MosaicTool bitmaps before the activity is torn down. The last
        // line only asks the VM to collect garbage.
        picView.releasePic();
        MosaicTool.releaseMosaic();
        super.onDestroy();
        System.gc();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Logger.d(TAG, "onNewIntent()");
        super.onNewIntent(intent);

        // Stores the new path but does not load it. loadPendingImage reads imagePath later and
        // clears it.
        if (intent != null) {
            String action = intent.getAction();
            String type = intent.getType();

            if (Intent.ACTION_EDIT.equals(action) && type != null && type.startsWith("image/")) {
                try {
                    Uri uri = Uri.parse(intent.getDataString());
                    imagePath = getRealPathFromURI(uri);
                } catch (Exception e) {
                    Logger.e(TAG, "From action.edit parse URI error!");
                }

                Map<String, String> keyValuePair = new HashMap<>();
                keyValuePair.put("type", "4");
                a.a("LaunchApp", true, -1L, -1L,
                        keyValuePair, false, false);
                Logger.d(TAG, "Beacon: Launch by photo edit(4)");
            } else {
                // Unlike onCreate, only "uri_screenshot" is read here, not "uri".
                imagePath = intent.getStringExtra("uri_screenshot");
                Map<String, String> keyValuePair = new HashMap<>();
                keyValuePair.put("type", "3");
                a.a("LaunchApp", true, -1L, -1L,
                        keyValuePair, false, false);
                Logger.d(TAG, "Beacon: Launch by screenshot(3)");
            }
        }

        // The save-changes dialog appears only when a path arrived. With no path, the new intent
        // changes nothing on screen.
        if (!TextUtils.isEmpty(imagePath)) {
            DialogUtils.showConfirmDialog(this, "Сохранить изменения?", "Сохранить",
                    "Не сохранять", saveChangesListener);
            if (!appInForeground) {
                appInForeground = true;
            }
        }
    }

}
