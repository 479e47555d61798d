/*
 * Paints a mosaic over the picture, along a freehand path or inside a rectangle depending on mode.
 * prepareMosaic must run first. It builds one pixelated copy of the picture and a shader over it,
 * and every instance shares both. draw fills the path or rectangle with that shader, clipped to
 * the picture's outline, so the pixelated picture shows through in place. MosaicTouchListener
 * fills in points, path and rect from touches.
 */
package com.tencent.qpaint.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;

import com.tencent.qpaint.QPaintView;
import com.tencent.qpaint.util.ImageUtils;

import java.util.ArrayList;
import java.util.List;

public class MosaicTool extends PaintTool {
    /**
     * Shared by every instance; replaced on each prepareMosaic call and null before the first one.
     */
    private static Shader mosaicShader;
    private static Bitmap mosaicBitmap;

    /**
     * In rect mode the paint fills the dragged rectangle. In doodle mode it strokes the path with
     * round caps and joins.
     */
    private Paint mosaicPaint = new Paint();
    private static final String TAG = MosaicTool.class.getSimpleName();
    public DrawMode mode;
    /**
     * The current doodle stroke's points, used to skip repeated positions; path holds the same
     * points joined by lines.
     */
    List<PointF> points = new ArrayList<>();
    Path path = new Path();
    RectF rect = new RectF();

    public MosaicTool(QPaintView v, DrawMode mode, Context context) {
        super(v, context);
        this.mode = mode;
        if (this.mode == DrawMode.rect)
            mosaicPaint.setStyle(Paint.Style.FILL);
        else {
            mosaicPaint.setStyle(Paint.Style.STROKE);
            mosaicPaint.setStrokeCap(Paint.Cap.ROUND);
            mosaicPaint.setStrokeJoin(Paint.Join.ROUND);
        }
    }

    @Override
    public void setStrokeWidth(float w) {
        // The requested width is tripled, so a width of 10 gives a 30 px mosaic stroke.
        mosaicPaint.setStrokeWidth(w * 3);
    }

    @Override
    public void draw(Canvas canvas) {
        // Set on every draw because the static shader may have been rebuilt since the last draw.
        mosaicPaint.setShader(mosaicShader);
        canvas.save();
        // Clipping to the picture's outline keeps the mosaic from painting outside the picture.
        canvas.clipPath(view.getPicInfo().outline);
        if (mode == DrawMode.doodle)
            canvas.drawPath(path, mosaicPaint);
        else
            canvas.drawRect(rect, mosaicPaint);
        canvas.restore();
    }

    @Override
    public boolean hitTest(int x, int y) {
        return false;
    }

    @Override
    public void initListener() {
        touchListener = new MosaicTouchListener(this);
        view.setListener(touchListener);
    }

    @Override
    public boolean containsPoint(int x, int y) {
        return false;
    }

    // Replaces every pixSize x pixSize block with its average colour; the right and bottom strips are averaged separately.
    public static void pixelate(Bitmap src, int pixSize, int w, int h) {
        int pixels[] = new int[pixSize * pixSize];
        // ih and iw count whole blocks; rh and rw count the leftover rows and columns. For
        // example, a 1000 by 1000 image with pixSize 33 gives 30 whole blocks each way and a 10 px
        // strip on the right and at the bottom.
        int ih = h / pixSize;
        int iw = w / pixSize;
        int rh = h % pixSize;
        int rw = w % pixSize;
        int ca, cr, cg, cb;
        int color;
        int avga, avgr, avgg, avgb;
        int top, left;
        int pix;
        for (int i = 0; i < ih; ++i) {
            for (int j = 0; j < iw; ++j) {
                top = i * pixSize;
                left = j * pixSize;
                src.getPixels(pixels, 0, pixSize, left, top, pixSize, pixSize);
                ca = cr = cg = cb = 0;
                for (int pi = 0; pi < pixSize; ++pi) {
                    for (int pj = 0; pj < pixSize; ++pj) {
                        color = pixels[pi * pixSize + pj];
                        // Each ARGB pixel is split into its alpha, red, green and blue bytes, and
                        // each channel is summed separately.
                        ca += (color >> 24) & 0x000000ff;
                        cr += (color >> 16) & 0x000000ff;
                        cg += (color >> 8) & 0x000000ff;
                        cb += color & 0x000000ff;
                    }
                }
                // Integer division truncates, so every channel average rounds down.
                avga = ca / pixSize / pixSize;
                avgr = cr / pixSize / pixSize;
                avgg = cg / pixSize / pixSize;
                avgb = cb / pixSize / pixSize;

                for (int pi = 0; pi < pixSize; ++pi) {
                    for (int pj = 0; pj < pixSize; ++pj) {
                        pixels[pi * pixSize + pj] = (avga << 24) | (avgr << 16) | (avgg << 8) | avgb;
                    }
                }

                src.setPixels(pixels, 0, pixSize, left, top, pixSize, pixSize);
            }
        }

        if (rw > 0) {
            for (int i = 0; i < ih; ++i) {
                top = i * pixSize;
                // The right strip starts just after the last whole block. It is rw wide and
                // pixSize tall, so its sums are divided by pixSize times rw.
                left = iw * pixSize;
                ca = cr = cg = cb = 0;
                for (int y = 0; y < pixSize; ++y) {
                    for (int x = 0; x < rw; ++x) {
                        pix = src.getPixel(left + x, top + y);
                        ca += (pix >> 24) & 0x000000ff;
                        cr += (pix >> 16) & 0x000000ff;
                        cg += (pix >> 8) & 0x000000ff;
                        cb += pix & 0x000000ff;
                    }
                }
                avga = ca / pixSize / rw;
                avgr = cr / pixSize / rw;
                avgg = cg / pixSize / rw;
                avgb = cb / pixSize / rw;

                for (int y = 0; y < pixSize; ++y) {
                    for (int x = 0; x < rw; ++x) {
                        src.setPixel(left + x, top + y, (avga << 24) | (avgr << 16) | (avgg << 8) | avgb);
                    }
                }
            }
        }

        if (rh > 0) {
            for (int j = 0; j < iw; ++j) {
                // The bottom strip has rh rows under each whole-block column, and each piece is
                // averaged over pixSize times rh pixels.
                top = ih * pixSize;
                left = j * pixSize;

                ca = cr = cg = cb = 0;
                for (int y = 0; y < rh; ++y) {
                    for (int x = 0; x < pixSize; ++x) {
                        pix = src.getPixel(left + x, top + y);
                        ca += (pix >> 24) & 0x000000ff;
                        cr += (pix >> 16) & 0x000000ff;
                        cg += (pix >> 8) & 0x000000ff;
                        cb += pix & 0x000000ff;
                    }
                }

                avga = ca / pixSize / rh;
                avgr = cr / pixSize / rh;
                avgg = cg / pixSize / rh;
                avgb = cb / pixSize / rh;

                for (int y = 0; y < rh; ++y) {
                    for (int x = 0; x < pixSize; ++x) {
                        src.setPixel(left + x, top + y, (avga << 24) | (avgr << 16) | (avgg << 8) | avgb);
                    }
                }
            }
        }
    }

    public static void prepareMosaic(Bitmap src, Matrix matrix) {
        // Frees the previous mosaic bitmap before a new one replaces it.
        if (mosaicBitmap != null && !mosaicBitmap.isRecycled())
            mosaicBitmap.recycle();

        mosaicBitmap = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(mosaicBitmap);
        Matrix m = new Matrix();
        // Draws src unscaled into a fresh ARGB_8888 bitmap, so pixelating changes only the copy
        // and never src.
        canvas.drawBitmap(src, m, null);
        // The block size is a thirtieth of the shorter side; 1920 by 1080 gives 36 px blocks. Any
        // side under 30 px gives 0, and the else branch then shades with src as it is.
        int pixSize = Math.min(src.getWidth(), src.getHeight()) / 30;

        if (pixSize > 0) {
            pixelate(mosaicBitmap, pixSize, src.getWidth(), src.getHeight());

            mosaicShader = new BitmapShader(mosaicBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            // The caller's matrix places the shader's bitmap on the canvas. CLAMP repeats the edge
            // pixels beyond the bitmap's edges.
            mosaicShader.setLocalMatrix(matrix);
        } else {
            mosaicShader = new BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            mosaicShader.setLocalMatrix(matrix);
        }
    }

    public static void releaseMosaic() {
        ImageUtils.recycleBitmap(mosaicBitmap);
    }

    @Override
    public boolean isNearHandle(float x, float y) {
        return false;
    }
}
