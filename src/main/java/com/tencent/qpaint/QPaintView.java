/*
 * Shows a picture with markup layers on the view's surface and turns edits into undoable steps.
 * Frames are painted by locking the surface holder's canvas, drawing the tiled background and
 * picInfo's bitmap under drawMatrix (scale, then offsetX/offsetY), then the layers in
 * markupSession. Layer edits copy markupSession and record the copy with the EditController
 * singleton, so undo, redo and undoAll can reload both layers and picture from it. UI updates go
 * out as Handler messages, so setHandler and setEtInput must run before setPicture, fitPicToView
 * or any state change. Exports render offscreen through renderBitmap and hand the bitmap to a
 * BitmapTask callback.
 */
package com.tencent.qpaint;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.tencent.beacon.f.a;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.qpaint.tool.CropTool;
import com.tencent.qpaint.tool.ImageCutTool;
import com.tencent.qpaint.tool.ImageMoveTool;
import com.tencent.qpaint.tool.ImageTransformTool;
import com.tencent.qpaint.tool.MosaicTool;
import com.tencent.qpaint.tool.PaintTool;
import com.tencent.qpaint.tool.StrokeTool;
import com.tencent.qpaint.tool.TextShape;
import com.tencent.qpaint.util.BitmapTask;
import com.tencent.qpaint.util.ImageUtils;
import com.tencent.qpaint.util.Logger;
import com.tencent.qpaint.util.NetworkUtils;
import com.tencent.qpaint.util.SystemUtils;
import com.tencent.qpaint.util.TaskParams;

import java.util.HashMap;
import java.util.Map;

public class QPaintView extends GLSurfaceView {
    static final String TAG = QPaintView.class.getSimpleName();
    /**
     * Picture and layers without background, made by rebuildBase and drawn through cropMatrix by
     * drawCropOverlay; rebuildBase recycles the old one before replacing it, and unfreeze recycles
     * it too.
     */
    private Bitmap baseBitmap;
    /**
     * Current layers, null until the first addEffect and again after setPicture; undo, redo and
     * undoAll replace it with EditController's current layers.
     */
    PaintLayers markupSession;
    /**
     * Static, so shared by every instance; fitPicToView sets it to an 80% scale about the picture
     * centre, and drawCropOverlay maps the image, crop rect and bounds through it.
     */
    private static Matrix cropMatrix = new Matrix();
    boolean hasPendingDraw;
    /**
     * Full-view render kept by getDstBmp; the next getDstBmp call recycles it.
     */
    Bitmap dstBitmap;
    ProgressDialog progressDialog;
    /**
     * After updateCropRect this is the same object as cropRectF, not a copy, so later updates show
     * through getCropRect.
     */
    private RectF cropRect;
    /**
     * offsetX, offsetY and scale are the view transform that applyMatrix composes into drawMatrix.
     */
    public float offsetX;
    public float offsetY;
    ScaleGestureDetector scaleDetector;
    float touchX;
    float touchY;
    Handler handler;
    /**
     * Handler message id sent after a markup change; redrawAll also uses it to pick the reported
     * markup type.
     */
    int msgType;
    EditText etInput;
    /**
     * Makes fitPicToView fit a picture once; setPicture clears it.
     */
    private boolean fitted;
    TouchDelegate listener;
    /**
     * Picture bitmap with its own matrix, corners, center and visible flag; replaced by setPicture
     * and by undo, redo and undoAll.
     */
    private BitmapTransform picInfo;
    /**
     * currentEffect is the tool being drawn; selectedEffect is the layer item that color, alpha
     * and width changes apply to, and differs from currentEffect when an ImageCutTool's handles
     * are selected.
     */
    PaintTool currentEffect;
    PaintTool selectedEffect;
    public float scale = 1.0f;
    private SurfaceHolder surfaceHolder = getHolder();
    TextShape textEffect = null;
    boolean touchEnabled = false;
    /**
     * Opaque dark gray, the fill behind the shrunk image in drawCropOverlay.
     */
    private int bgColor = 0xFF363636;
    EditMode state = EditMode.new_effect;
    View.OnTouchListener touchListener = new EffectTouchListener(this);
    private RectF cropRectF = new RectF();
    boolean toolBoxOpen = false;
    boolean shareBoxOpen = false;
    /**
     * Set by freeze; while set with a CropTool current, surfaceChanged lets the tool draw instead
     * of calling redrawAll.
     */
    boolean frozen = false;
    private Matrix drawMatrix = new Matrix();
    Context context;
    IWXAPI wxApi;
    /**
     * Static tile bitmap, decoded again by each constructor and shared by all instances.
     */
    public static Bitmap bgBitmap;

    public QPaintView(Context context) {
        super(context);
        this.context = context;

        // Transparent pixel format lets whatever is behind the surface show where nothing is
        // drawn.
        surfaceHolder.setFormat(PixelFormat.TRANSPARENT);
        // Registers this view for surfaceCreated and surfaceChanged, which drive the first fit and
        // later redraws.
        surfaceHolder.addCallback(this);

        wxApi = WXAPIFactory.createWXAPI(this.context, "YOUR_WECHAT_APP_ID", false);

        // A false result from registerApp triggers one more attempt, whose result is not checked.
        if (wxApi != null && !wxApi.registerApp("YOUR_WECHAT_APP_ID")) {
            wxApi.registerApp("YOUR_WECHAT_APP_ID");
        }
        
        this.setBackgroundColor(Color.TRANSPARENT);
        bgBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.bg_board);
    }
    
    /**
     * Layout-inflation constructor; its setup matches the one-argument constructor step for step.
     */
    public QPaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        surfaceHolder.setFormat(PixelFormat.TRANSPARENT);
        surfaceHolder.addCallback(this);

        wxApi = WXAPIFactory.createWXAPI(this.context, "YOUR_WECHAT_APP_ID", false);

        if (wxApi != null && !wxApi.registerApp("YOUR_WECHAT_APP_ID")) {
            wxApi.registerApp("YOUR_WECHAT_APP_ID");
        }
        
        this.setBackgroundColor(Color.TRANSPARENT);
        bgBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.bg_board);
    }
    
    /**
     * draw bgBitmap as bg
     * @param canvas
     */
    private void drawTiledBackground(Canvas canvas) {
        int w = bgBitmap.getWidth();
        int h = bgBitmap.getHeight();
        int xCount = getWidth()/w;
        int yCount = getHeight()/h;
        // Loops run to the counts inclusive, so one extra tile covers the remainder: a 1080-pixel
        // width with 100-pixel tiles gives xCount 10 and 11 columns reaching 1100.
        for(int m=0;m<=xCount;m++){
        	for(int n=0;n<=yCount;n++){
                canvas.drawBitmap(bgBitmap, w*m, h*n, null);
        	}
        }
    }

    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(etInput, 0);
    }

    /**
     * Both keyboard helpers need etInput set; hiding uses its window token.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etInput.getWindowToken(), 0);
    }

    /**
     * Scale first, then translate: a point (x, y) lands at (x*scale+offsetX, y*scale+offsetY);
     * with scale 2 and offset 10, (5, 5) lands at (20, 20).
     */
    private void applyMatrix() {
        drawMatrix.reset();
        drawMatrix.setScale(scale, scale);
        drawMatrix.postTranslate(offsetX, offsetY);
    }

    private void redraw() {
        // lockCanvas returns null while no surface is available, and the frame is then skipped.
        Canvas canvas = surfaceHolder.lockCanvas(null);
        if (canvas != null) {
            canvas.save();
            applyMatrix();
            canvas.setMatrix(drawMatrix);
            // The draw filter turns on anti-aliasing and bitmap filtering for every draw on this
            // canvas, whatever Paint is passed.
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            // The background is drawn under drawMatrix too, so it zooms and pans with the picture.
            drawTiledBackground(canvas);
            if (picInfo != null && picInfo.bitmap != null) {
                canvas.drawBitmap(picInfo.bitmap, picInfo.matrix, null);
            }
            canvas.restore();
            surfaceHolder.unlockCanvasAndPost(canvas);
        }
    }

    /**
     * Draws the src region of the picture scaled into dst on a view-sized bitmap, adds the layers
     * via draw, and returns only the dst region. Rects are truncated to ints, e.g. dst (10.7,
     * 20.2, 110.9, 220.5) gives 100×200 pixels at (10, 20); dst must lie inside the view or
     * createBitmap throws.
     */
    public Bitmap cropBitmap(RectF src, RectF dst) {
        Rect srcRect = new Rect((int) src.left, (int) src.top, (int) src.right, (int) src.bottom);
        Rect dstRect = new Rect((int) dst.left, (int) dst.top, (int) dst.right, (int) dst.bottom);
        // getConfig returns null for bitmaps whose format has no public config, so ARGB_8888 is
        // used then.
        Bitmap.Config config = picInfo.bitmap.getConfig();
        if (config == null) {
            config = Bitmap.Config.ARGB_8888;
        }
        Bitmap fullBitmap = Bitmap.createBitmap(getWidth(), getHeight(), config);
        Canvas canvas = new Canvas(fullBitmap);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        canvas.drawBitmap(picInfo.bitmap, srcRect, dstRect, null);
        if (markupSession != null) {
            markupSession.draw(canvas);
        }
        Bitmap bitmap = Bitmap.createBitmap(fullBitmap, dstRect.left, dstRect.top, dstRect.width(), dstRect.height());
        fullBitmap.recycle();
        return bitmap;
    }

    /**
     * Renders the background (or transparency), the picture through picInfo.matrix and all layers
     * at view size; drawMatrix's zoom is not applied. With rect set, the result is cut to it and
     * the full bitmap recycled; otherwise the caller owns the full bitmap.
     */
    public Bitmap renderBitmap(RectF rect, boolean drawBackground) {
        Bitmap.Config config = picInfo.bitmap.getConfig();
        if (config == null) {
            config = Bitmap.Config.ARGB_8888;
        }
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), config);
        Canvas canvas = new Canvas(bitmap);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        if (drawBackground) {
            this.drawTiledBackground(canvas);
        } else {
            // CLEAR mode zeroes every pixel, giving rebuildBase a transparent base.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        }

        canvas.drawBitmap(picInfo.bitmap, picInfo.matrix, null);

        if (markupSession != null) {
            // Selection is switched off only for this draw so items render unselected, then
            // restored so the on-screen state is unchanged.
            if (selectedEffect != null) {
                selectedEffect.setSelected(false);
                markupSession.drawAll(canvas);
                selectedEffect.setSelected(true);
            } else {
                markupSession.drawAll(canvas);
            }
        }

        if (rect != null) {
            Bitmap croppedBitmap = Bitmap.createBitmap(bitmap, (int) rect.left, (int) rect.top, (int) rect.width(), (int) rect.height());
            ImageUtils.recycleBitmap(bitmap);
            return croppedBitmap;
        }
        return bitmap;
    }

    /**
     * Recycles and drops the picture bitmap; picInfo itself stays, so hasPic turns false.
     */
    public void releasePic() {
        if (picInfo == null || picInfo.bitmap == null) {
            return;
        }
        ImageUtils.recycleBitmap(picInfo.bitmap);
        picInfo.bitmap = null;
    }

    public void setEffectStrokeWidth(float width) {
        // Returning early when nothing is selected or the width is unchanged avoids recording an
        // empty undo step.
        if (selectedEffect == null || width == selectedEffect.getStrokeWidth()) {
            return;
        }
        // Width is read before prepareEdit swaps selectedEffect, and the change goes to onResize
        // as a delta: 4 to 10 gives onResize(6).
        float originWidth = selectedEffect.getStrokeWidth();
        // prepareEdit must precede the setters so they act on the item in the freshly recorded
        // layers copy.
        prepareEdit();
        selectedEffect.setStrokeWidth(width);
        selectedEffect.onResize(width - originWidth);
        drawEffect(selectedEffect);
        handler.sendEmptyMessage(msgType);
    }

    public void setEffectAlpha(int alpha) {
        if (selectedEffect == null || alpha == selectedEffect.getAlpha()) {
            return;
        }
        prepareEdit();
        selectedEffect.setAlpha(alpha);
        drawEffect(selectedEffect);
        handler.sendEmptyMessage(msgType);
    }

    /**
     * Only a color change counts. A call with the current color returns even when alpha differs.
     */
    public void setEffectColor(int color, int alpha) {
        if (selectedEffect == null || color == selectedEffect.getColor()) {
            return;
        }
        prepareEdit();
        selectedEffect.setColor(color);
        selectedEffect.setAlpha(alpha);
        drawEffect(selectedEffect);
        handler.sendEmptyMessage(msgType);
    }

    /**
     * When the package checked by SystemUtils is missing, a download dialog with the qq_uninstall
     * text is shown; otherwise the getDstBmp export goes to a BitmapTask that shows progress,
     * skips saving to file and hands the bitmap to ShareQQCallback.
     */
    public void shareToQQ(Activity activity) {
    	
        if (!SystemUtils.isPackageInstalled(context, "com.tencent.mobileqq")) {
            NetworkUtils.showDownloadDialog("http://a.app.qq.com/o/dom/detail/index.jsp?pkgname=com.tencent.mobileqq", context, R.string.qq_uninstall);
        } else {
            TaskParams params = new TaskParams();
            params.saveToFile = false;
            params.showProgress = true;
            params.callback = new ShareQQCallback(this, activity);
            new BitmapTask(context, params).execute(getDstBmp());
        }
    }

    /**
     * Starts a new session: record resets EditController's history to this picture, and fitted is
     * cleared so the next fitPicToView fits it. etInput must already be set through setEtInput.
     */
    public void setPicture(Bitmap bitmap, boolean record) {
        fitted = false;
        picInfo = new BitmapTransform();
        picInfo.setBitmap(bitmap);
        if (record) {
            EditController.getInstance().resetWith(picInfo);
        }
        markupSession = null;
        selectedEffect = null;
        textEffect = null;
        etInput.setVisibility(GONE);
        state = EditMode.new_effect;
    }

    /**
     * Crop-mode frame, drawn without drawMatrix: background color, baseBitmap shrunk through
     * cropMatrix (so rebuildBase must have run), a half-transparent black dim over bounds outside
     * the crop, then frame, corner dots and thirds grid.
     */
    public void drawCropOverlay(RectF cropRect, RectF bounds, float radius, Paint overlayPen, Paint framePen) {
        Canvas canvas = surfaceHolder.lockCanvas(null);
        if (canvas != null) {
            canvas.save();
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            canvas.drawColor(bgColor);
            canvas.drawBitmap(baseBitmap, cropMatrix, null);

            // Both rects are mapped through cropMatrix so they line up with the shrunk image; this
            // local cropRectF hides the field of the same name.
            RectF cropRectF = new RectF();
            cropMatrix.mapRect(cropRectF, cropRect);
            RectF boundsF = new RectF(bounds);
            cropMatrix.mapRect(boundsF);

            canvas.save();
            // Clipping to bounds and then subtracting the crop rect limits the dim fill to the
            // area between them.
            canvas.clipRect(boundsF);
            canvas.clipRect(cropRectF, Region.Op.DIFFERENCE);
            canvas.drawColor(0x7f000000);
            canvas.restore();

            // framePen's style is changed here and left as FILL on return.
            framePen.setStyle(Paint.Style.STROKE);
            canvas.drawRect(cropRectF, framePen);
            framePen.setStyle(Paint.Style.FILL);
            canvas.drawCircle(cropRectF.left, cropRectF.top, radius, framePen);
            canvas.drawCircle(cropRectF.right, cropRectF.top, radius, framePen);
            canvas.drawCircle(cropRectF.left, cropRectF.bottom, radius, framePen);
            canvas.drawCircle(cropRectF.right, cropRectF.bottom, radius, framePen);

            // Rule-of-thirds guides: for a crop from top 100 with height 300, the horizontal lines
            // fall at y 200 and y 300.
            float[] line1Points = new float[]{cropRectF.left, cropRectF.top + cropRectF.height() / 3, cropRectF.right, cropRectF.top + cropRectF.height() / 3};
            float[] line2Points = new float[]{cropRectF.left, cropRectF.top + cropRectF.height() * 2 / 3, cropRectF.right, cropRectF.top + cropRectF.height() * 2 / 3};
            float[] line3Points = new float[]{cropRectF.left + cropRectF.width() / 3, cropRectF.top, cropRectF.left + cropRectF.width() / 3, cropRectF.bottom};
            float[] line4Points = new float[]{cropRectF.left + cropRectF.width() * 2 / 3, cropRectF.top, cropRectF.left + cropRectF.width() * 2 / 3, cropRectF.bottom};

            canvas.drawLine(line1Points[0], line1Points[1], line1Points[2], line1Points[3], overlayPen);
            canvas.drawLine(line2Points[0], line2Points[1], line2Points[2], line2Points[3], overlayPen);
            canvas.drawLine(line3Points[0], line3Points[1], line3Points[2], line3Points[3], overlayPen);
            canvas.drawLine(line4Points[0], line4Points[1], line4Points[2], line4Points[3], overlayPen);

            canvas.restore();
            surfaceHolder.unlockCanvasAndPost(canvas);
        }
    }

    public void addEffect(PaintTool effect) {
        // Copy-on-write: the effect goes into a fresh copy, and the previously recorded layers
        // object is never mutated. It sends the same MSG_UNDO_ENABLE/MSG_REDO_DISABLE pair that redo sends at the end of
        // history.
        if (markupSession == null) {
            markupSession = new PaintLayers();
        } else {
            markupSession = markupSession.copy();
        }
        // The copy is recorded before the effect is added, so the recorded object is the one that
        // then holds it.
        EditController.getInstance().recordLayers(markupSession);
        markupSession.addItem(effect);
        handler.sendEmptyMessage(MainActivity.MSG_UNDO_ENABLE);
        handler.sendEmptyMessage(MainActivity.MSG_REDO_DISABLE);
    }

    /**
     * There is no install check here; the package name, download link and uninstall text go to
     * SaveFileCallback instead.
     */
    public void shareWithText(String packageName, String downloadUrl, int uninstallTextId) {
        TaskParams params = new TaskParams();
        params.saveToFile = false;
        params.showProgress = true;
        params.callback = new SaveFileCallback(this, packageName, downloadUrl, uninstallTextId);
        new BitmapTask(context, params).execute(getDstBmp());
    }

    /**
     * The install check uses the WXAPI instance created in the constructor, and toTimeline passes
     * through to ShareWeChatCallback.
     */
    public void shareToWeChat(boolean toTimeline) {
        if (!wxApi.isWXAppInstalled()) {
            NetworkUtils.showDownloadDialog("http://a.app.qq.com/o/dom/detail/index.jsp?pkgname=com.tencent.mm", context, R.string.wx_uninstall);
        } else {
            TaskParams params = new TaskParams();
            params.saveToFile = false;
            params.showProgress = true;
            params.callback = new ShareWeChatCallback(this, toTimeline);
            new BitmapTask(context, params).execute(getDstBmp());
        }
    }

    /**
     * Same frame as redraw plus the layers drawn through drawAround with effect, which may be
     * null, as from commitEffect or sendSelectionMessage.
     */
    public void drawEffect(PaintTool effect) {
        Canvas canvas = surfaceHolder.lockCanvas(null);
        if (canvas != null) {
            canvas.save();
            applyMatrix();
            canvas.setMatrix(drawMatrix);
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            drawTiledBackground(canvas);
            if (picInfo != null && picInfo.bitmap != null) {
                canvas.drawBitmap(picInfo.bitmap, picInfo.matrix, null);
            }
            if (markupSession != null) {
                markupSession.drawAround(canvas, effect);
            }
            canvas.restore();
            surfaceHolder.unlockCanvasAndPost(canvas);
        }
    }

    /**
     * With commit set, currentEffect is committed after the frame is posted. A MosaicTool leaves
     * nothing selected. A ImageCutTool selects its handles, and any other effect selects itself.
     * setState runs before addEffect.
     */
    public void redrawAll(boolean commit) {
        Canvas canvas = surfaceHolder.lockCanvas(null);
        if (canvas != null) {
            canvas.save();
            applyMatrix();
            canvas.setMatrix(drawMatrix);
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            drawTiledBackground(canvas);
            if (picInfo != null && picInfo.bitmap != null) {
                canvas.drawBitmap(picInfo.bitmap, picInfo.matrix, null);
            }
            // With no layers yet, the in-progress currentEffect is drawn alone, as for the first
            // stroke before any addEffect.
            if (markupSession != null) {
                markupSession.drawAround(canvas, currentEffect);
            } else if (currentEffect != null) {
                currentEffect.draw(canvas);
            }
            canvas.restore();
            surfaceHolder.unlockCanvasAndPost(canvas);
            // The commit sits inside the canvas null check, so when no canvas can be locked the
            // effect is neither drawn nor added to the layers.
            if (commit) {
                if (currentEffect instanceof MosaicTool) {
                    selectedEffect = null;
                    setState(EditMode.new_effect);
                } else {
                    if (currentEffect instanceof ImageCutTool) {
                        selectedEffect = ((ImageCutTool) currentEffect).getHandles();
                    } else {
                        selectedEffect = currentEffect;
                    }
                    setState(EditMode.selected);
                }
                addEffect(currentEffect);
                handler.sendEmptyMessage(msgType);
                // The remaining cases report MSG_DOODLE as "6", MSG_RECT_HOLLOW "4",
                // MSG_OVAL_HOLLOW "2", MSG_RECT "5" and MSG_OVAL "3", each as the single "type"
                // entry passed with "AddMarkup".
                Map<String, String> map = new HashMap<String, String>();
                // Maps msgType to the reported type: MSG_ARROW becomes "1", MSG_MOSAIC_DOODLE "8",
                // MSG_LINE "13" and MSG_MOSAIC_RECT "15". Others keep their value, and unlisted
                // msgType values report nothing.
                switch (msgType) {
                    case MainActivity.MSG_DOODLE:
                        map.put("type", "6");
                        a.a("AddMarkup", true, -1, -1, map, false, false);
                        Logger.d(TAG, "Beacon: Doodle(6)");
                        break;
                    case MainActivity.MSG_RECT_HOLLOW:
                        map.put("type", "4");
                        a.a("AddMarkup", true, -1, -1, map, false, false);
                        Logger.d(TAG, "Beacon: Rect(hollow)(4)");
                        break;
                    case MainActivity.MSG_OVAL_HOLLOW:
                        map.put("type", "2");
                        a.a("AddMarkup", true, -1, -1, map, false, false);
                        Logger.d(TAG, "Beacon: Oval(hollow)(2)");
                        break;
                    case MainActivity.MSG_RECT:
                        map.put("type", "5");
                        a.a("AddMarkup", true, -1, -1, map, false, false);
                        Logger.d(TAG, "Beacon: Rect(5)");
                        break;
                    case MainActivity.MSG_OVAL:
                        map.put("type", "3");
                        a.a("AddMarkup", true, -1, -1, map, false, false);
                        Logger.d(TAG, "Beacon: Oval(3)");
                        break;
                    case MainActivity.MSG_ARROW:
                        map.put("type", "1");
                        a.a("AddMarkup", true, -1, -1, map, false, false);
                        Logger.d(TAG, "Beacon: Arrow(1)");
                        break;
                    case MainActivity.MSG_MOSAIC_DOODLE:
                        map.put("type", "8");
                        a.a("AddMarkup", true, -1, -1, map, false, false);
                        Logger.d(TAG, "Beacon: Mosaic(8)");
                        break;
                    case MainActivity.MSG_LINE:
                        map.put("type", "13");
                        a.a("AddMarkup", true, -1, -1, map, false, false);
                        Logger.d(TAG, "Beacon: Line(13)");
                        break;
                    case MainActivity.MSG_MOSAIC_RECT:
                        map.put("type", "15");
                        a.a("AddMarkup", true, -1, -1, map, false, false);
                        Logger.d(TAG, "Beacon: Mosaic(15)");
                        break;
                }
            }
        }
    }

    public boolean hasPic() {
        return picInfo != null && picInfo.bitmap != null;
    }

    /**
     * Runs once per picture and picks the smaller half-size ratio so the picture fits both axes.
     * For a 1080×1920 view and center (500, 400), width gives 540/500 = 1.08 and height 960/400 =
     * 2.4, so 1.08 is used and visible is true; visible is false when height limits.
     */
    public void fitPicToView() {
        if (fitted || picInfo == null || picInfo.bitmap == null) {
            return;
        }
        fitted = true;
        int width = getWidth() / 2;
        int height = getHeight() / 2;
        float scale = (float) width / picInfo.center.x;
        float scale2 = (float) height / picInfo.center.y;
        if (scale < scale2) {
            picInfo.visible = true;
        } else {
            scale = scale2;
            picInfo.visible = false;
        }
        picInfo.translate(width - picInfo.center.x, height - picInfo.center.y);
        picInfo.scaleAt(scale, picInfo.center.x, picInfo.center.y);
        applyMatrix();
        // updateCropRect reads the transformed corners, so it must follow translate and scaleAt.
        updateCropRect();
        // MSG_INIT_MOSAIC carries the picture bitmap in obj.
        Message msg = Message.obtain();
        msg.what = MainActivity.MSG_INIT_MOSAIC;
        msg.obj = picInfo.bitmap;
        handler.sendMessage(msg);
        redraw();
        // cropMatrix is set after the transforms, so its 80% scale pivots on picInfo.center as it
        // stands after them.
        cropMatrix.setScale(0.8f, 0.8f, picInfo.center.x, picInfo.center.y);
    }

    /**
     * Same frame as drawEffect, but layers go through drawExcept with effect; setState uses it to
     * show the layers while textEffect is being typed.
     */
    public void drawEffectPreview(PaintTool effect) {
        Canvas canvas = surfaceHolder.lockCanvas(null);
        if (canvas != null) {
            canvas.save();
            applyMatrix();
            canvas.setMatrix(drawMatrix);
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            drawTiledBackground(canvas);
            if (picInfo != null && picInfo.bitmap != null) {
                canvas.drawBitmap(picInfo.bitmap, picInfo.matrix, null);
            }
            if (markupSession != null) {
                markupSession.drawExcept(canvas, effect);
            }
            canvas.restore();
            surfaceHolder.unlockCanvasAndPost(canvas);
        }
    }

    /**
     * Takes corners[0..1] as left/top and corners[4..5] as right/bottom, then clamps to the view:
     * (-20, 50) and (1200, 900) in a 1080×1920 view give (0, 50, 1080, 900). picInfo must be set.
     */
    public void updateCropRect() {
        cropRectF.left = picInfo.corners[0];
        cropRectF.top = picInfo.corners[1];
        cropRectF.right = picInfo.corners[4];
        cropRectF.bottom = picInfo.corners[5];
        cropRectF.left = cropRectF.left < 0 ? 0 : cropRectF.left;
        cropRectF.top = cropRectF.top < 0 ? 0 : cropRectF.top;
        cropRectF.right = cropRectF.right > getWidth() ? getWidth() : cropRectF.right;
        cropRectF.bottom = cropRectF.bottom > getHeight() ? getHeight() : cropRectF.bottom;
        setCropRect(cropRectF);
    }

    public void freeze() {
        frozen = true;
    }

    /**
     * Re-renders picture and layers at view size on a transparent base, without background or
     * selection, for drawCropOverlay.
     */
    public void rebuildBase() {
        ImageUtils.recycleBitmap(baseBitmap);
        baseBitmap = renderBitmap(null, false);
    }

    public void unfreeze() {
        // baseBitmap is recycled only when frozen was set, so a second unfreeze does nothing.
        if (frozen) {
            frozen = false;
            ImageUtils.recycleBitmap(baseBitmap);
        }
    }

    public int getBgColor() {
        return bgColor;
    }

    public Matrix getCropMatrix() {
        return cropMatrix;
    }

    public RectF getCropRect() {
        return cropRect;
    }

    /**
     * Builds the export: a fresh full-view render with background, cut to cropRectF unless
     * exceedsBounds returns true, when the whole render is returned. That whole render is
     * dstBitmap itself, which the next call recycles.
     */
    public Bitmap getDstBmp() {
        if (dstBitmap != null && !dstBitmap.isRecycled()) {
            dstBitmap.recycle();
            dstBitmap = null;
        }
        dstBitmap = renderBitmap(null, true);
        if (markupSession != null && markupSession.exceedsBounds(cropRectF, picInfo.visible)) {
        	return dstBitmap;
        }
        
        return Bitmap.createBitmap(dstBitmap, (int) cropRectF.left, (int) cropRectF.top, (int) cropRectF.width(), (int) cropRectF.height());
    }

    public int getMsgType() {
        return msgType;
    }

    public BitmapTransform getPicInfo() {
        return picInfo;
    }

    public RectF getResizedPicRect() {
    	// Returns null in the same case where getDstBmp returns the whole view, else the live
    	// cropRectF that updateCropRect keeps changing.
    	if (markupSession != null && markupSession.exceedsBounds(cropRectF, picInfo.visible)) {
            return null;
        }
        return cropRectF;
    }

    /**
     * Called from surfaceCreated when a picture exists; adds the surface callback again and
     * installs the zoom and touch listeners.
     */
    public void setupTouch() {
        surfaceHolder.addCallback(this);
        scaleDetector = new ScaleGestureDetector(getContext(), new ZoomListener(this));
        setOnTouchListener(new CanvasTouchListener(this));
    }

    public void shareImage() {
        // The timestamp is taken when the share starts; among the share methods, only this one
        // sets saveToFile.
        long timestamp = System.currentTimeMillis();
        TaskParams params = new TaskParams();
        params.saveToFile = true;
        params.showProgress = true;
        params.callback = new SaveImageCallback(this, timestamp);
        new BitmapTask(context, params).execute(getDstBmp());
    }

    /**
     * Removes the selected item from a recorded copy of the layers, so the removal can be undone;
     * markupSession must not be null.
     */
    public void commitEffect() {
        markupSession = markupSession.copy();
        EditController.getInstance().recordLayers(markupSession);
        markupSession.removeItem(selectedEffect);
        selectedEffect = null;
        // selectedEffect is already null here, so drawAround receives null.
        drawEffect(selectedEffect);
        setState(EditMode.new_effect);
    }

    public void prepareEdit() {
        // No-op without layers or a selection; otherwise selectedEffect becomes whatever
        // replaceItem returns from the recorded copy, so following setters change that copy.
        if (markupSession == null || selectedEffect == null) {
            return;
        }
        markupSession = markupSession.copy();
        EditController.getInstance().recordLayers(markupSession);
        selectedEffect = markupSession.replaceItem(selectedEffect);
    }

    public boolean isCurrentStroke() {
        return currentEffect instanceof StrokeTool;
    }

    /**
     * MSG_ITEM_SELECTED carries the effect's color in arg1 and alpha in arg2.
     */
    public void sendSelectionMessage() {
        if (selectedEffect != null) {
            // The frame is redrawn before the handler is told, and with no selection a redraw with
            // null still happens.
            drawEffect(selectedEffect);
            Message msg = Message.obtain();
            msg.what = MainActivity.MSG_ITEM_SELECTED;
            if ((selectedEffect instanceof ImageTransformTool) || (selectedEffect instanceof ImageMoveTool)) {
                msg.arg1 = selectedEffect.getColor();
                msg.arg2 = selectedEffect.getAlpha();
            } else {
                msg.arg1 = selectedEffect.getColor();
                msg.arg2 = selectedEffect.getAlpha();
            }
            handler.sendMessage(msg);
        } else {
            drawEffect(null);
        }
    }

    /**
     * After EditController moves, both layers and picture are reloaded, because either can change.
     * The crop rect is then recomputed from the restored picture. MSG_REDO_DISABLE is sent only
     * when nothing is left to redo; MSG_UNDO_ENABLE is always sent.
     */
    public void redo() {
        EditController.getInstance().redo();
        markupSession = EditController.getInstance().currentLayers();
        picInfo = EditController.getInstance().currentPicture();
        updateCropRect();
        if (markupSession != null) {
            markupSession.deselectAll();
            selectedEffect = null;
        }
        setState(EditMode.new_effect);
        if (!EditController.getInstance().canRedo()) {
            handler.sendEmptyMessage(MainActivity.MSG_REDO_DISABLE);
        }
        handler.sendEmptyMessage(MainActivity.MSG_UNDO_ENABLE);
        // commit is false, so the restored state is drawn without being recorded again.
        redrawAll(false);
    }

    /**
     * MSG_UNDO_DISABLE is sent only when nothing is left to undo; MSG_REDO_ENABLE is always sent.
     */
    public void undo() {
        EditController.getInstance().undo();
        markupSession = EditController.getInstance().currentLayers();
        picInfo = EditController.getInstance().currentPicture();
        updateCropRect();
        if (markupSession != null) {
            markupSession.deselectAll();
            selectedEffect = null;
        }
        setState(EditMode.new_effect);
        if (!EditController.getInstance().canUndo()) {
            handler.sendEmptyMessage(MainActivity.MSG_UNDO_DISABLE);
        }
        handler.sendEmptyMessage(MainActivity.MSG_REDO_ENABLE);
        redrawAll(false);
    }

    /**
     * Sends both MSG_UNDO_DISABLE and MSG_REDO_ENABLE, since undo is exhausted and redo becomes possible.
     */
    public void undoAll() {
        EditController.getInstance().rewind();
        markupSession = EditController.getInstance().currentLayers();
        picInfo = EditController.getInstance().currentPicture();
        updateCropRect();
        if (markupSession != null) {
            markupSession.deselectAll();
            selectedEffect = null;
        }
        setState(EditMode.new_effect);
        handler.sendEmptyMessage(MainActivity.MSG_UNDO_DISABLE);
        handler.sendEmptyMessage(MainActivity.MSG_REDO_ENABLE);
        redrawAll(false);
    }

    /**
     * Back to the identity view transform; applyMatrix picks it up on the next frame.
     */
    void resetTransform() {
        scale = 1.0f;
        offsetX = 0.0f;
        offsetY = 0.0f;
    }

    public void setCropRect(RectF rect) {
        cropRect = rect;
    }

    public void setCurrentEffect(PaintTool effect) {
        this.currentEffect = effect;
    }

    public void setEtInput(EditText editText) {
        etInput = editText;
        // Each call adds another TextInputWatcher to the given field.
        etInput.addTextChangedListener(new TextInputWatcher(this));
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setListener(TouchDelegate listener) {
        this.listener = listener;
    }

    public void setMsgType(int type) {
        msgType = type;
    }

    public void setShareBoxOpen(boolean open) {
        shareBoxOpen = open;
    }

    /**
     * text_edit shows the layers without textEffect, plus the input field and keyboard. Any other
     * state first adds textEffect's text to the layers once, then hides the input and reports the
     * selection; the selected state needs a non-null selectedEffect.
     */
    public void setState(EditMode newState) {
        state = newState;
        if (state == EditMode.text_edit) {
            drawEffectPreview(textEffect);
            etInput.setVisibility(VISIBLE);
            etInput.requestFocus();
            showKeyboard();
        } else {
            // Empty text leaves textEffect in place; otherwise it is cleared and the frame
            // redrawn.
            if (textEffect != null && !TextUtils.isEmpty(textEffect.getText())) {
                // a text markup is committed to the layers only once
                if (!textEffect.isCommitted()) {
                    addEffect(textEffect);
                    textEffect.commit();
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("type", "7");
                    a.a("AddMarkup", true, -1, -1, map, false, false);
                    Logger.d(TAG, "Beacon: Text(7)");
                }
                textEffect = null;
                redrawAll(false);
            }
            etInput.setVisibility(GONE);
            hideKeyboard();
            if (state == EditMode.selected) {
                Message msg = Message.obtain();
                msg.what = MainActivity.MSG_ITEM_SELECTED;
                if (!(selectedEffect instanceof ImageTransformTool) && !(selectedEffect instanceof ImageMoveTool)) {
                    msg.arg1 = selectedEffect.getColor();
                    msg.arg2 = selectedEffect.getAlpha();
                } else {
                    // For ImageTransformTool and ImageMoveTool selections the color comes from
                    // currentEffect, so that must be non-null too.
                    msg.arg1 = currentEffect.getColor();
                    msg.arg2 = selectedEffect.getAlpha();
                }
                handler.sendMessage(msg);
            } else {
                handler.sendEmptyMessage(MainActivity.MSG_NO_ITEM_SELECTED);
            }
        }
    }

    public void setToolBoxOpen(boolean open) {
        toolBoxOpen = open;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Without a picture nothing is drawn. A selection is redrawn through drawEffect, frozen
        // crop mode lets the CropTool draw its frame, and otherwise redrawAll runs without commit.
        if (picInfo == null || picInfo.bitmap == null) {
            return;
        }
        if (selectedEffect != null) {
            drawEffect(selectedEffect);
        } else if (!frozen || !(currentEffect instanceof CropTool)) {
            redrawAll(false);
        } else {
            ((CropTool) currentEffect).drawDashedRect();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // With a picture, touch is set up and fitPicToView draws the first frame; otherwise only
        // the background is drawn, without the view matrix.
        if (picInfo != null && picInfo.bitmap != null) {
            setupTouch();
            fitPicToView();
        } else {
        	Canvas canvas = surfaceHolder.lockCanvas(null);
            if (canvas != null) {
                drawTiledBackground(canvas);
                surfaceHolder.unlockCanvasAndPost(canvas);
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
