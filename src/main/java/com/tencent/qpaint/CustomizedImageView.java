/*
 * Draws a small circular swatch for the paint tool pickers, taking its radius and fill color from
 * its own view id in refreshState. Size swatches are light-gray circles scaled from
 * PaintTool.previewDiameter, and color swatches are full-size circles in their color. The combined
 * color-and-size preview uses the current color, with a radius of half the stroke width, inside a
 * fixed outer border. onDraw centers everything in a 48 dp square, and the selection flags add a
 * translucent ring.
 */
package com.tencent.qpaint;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.tencent.qpaint.tool.PaintTool;
import com.tencent.qpaint.util.ImageUtils;

public class CustomizedImageView extends ImageView {
    /**
     * Cached from getId() on each refreshState call, so an id assigned after construction takes
     * effect only after refreshState runs again.
     */
    private int viewId;
    /**
     * 0 draws a circle and 1 a square; refreshState resets it to 0 on every call.
     */
    private int shapeType;
    private Paint fillPaint;
    private Paint borderPaint;
    private Paint selectionPaint;
    private Bitmap bitmap;
    /**
     * 48 dp in pixels; every shape is centered at half of it, so drawing assumes the view is at
     * least this size.
     */
    private float diameter;
    private float radius;

    /**
     * Only the iv_color_and_size preview reads this; it starts as PaintTool.colorPink.
     */
    private int currentColor;
    /**
     * Halved into the radius of the iv_color_and_size preview.
     */
    private float strokeWidth = PaintTool.widthMiddle;

    private int brushMode;

    private Paint.Style paintStyle = Paint.Style.STROKE; 
    private Context context;

    private int selectedIndex = -1;
    private boolean showBorder = false;
    /**
     * Static, so it is computed once from PaintTool.previewDiameter and shared by every instance.
     */
    private static float halfStrokeInset = PaintTool.previewDiameter / 2.0F + 1.0F;
    private boolean sizeSelected = false;
    private boolean colorSelected = false;

    /**
     * Each constructor stores the context before initPaints, because initPaints passes it to
     * ImageUtils.dpToPx.
     */
    public CustomizedImageView(Context context) {
        super(context);
        this.brushMode = 1;
        this.radius = PaintTool.previewDiameter / 2.0F;
        this.context = context;
        initPaints();
    }

    public CustomizedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.brushMode = 1;
        this.radius = PaintTool.previewDiameter / 2.0F;
        this.context = context;
        initPaints();
    }

    public CustomizedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.brushMode = 1;
        this.radius = PaintTool.previewDiameter / 2.0F;
        this.context = context;
        initPaints();
    }

    /**
     * Builds the three paints, then calls refreshState, which needs fillPaint to exist before it
     * sets its color.
     */
    private void initPaints() {
        currentColor = PaintTool.colorPink;
        fillPaint = new Paint();
        fillPaint.setColor(currentColor);
        fillPaint.setAntiAlias(true);
        fillPaint.setStrokeWidth(3);

        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(0xffe9eaeb);
        borderPaint.setStrokeWidth(ImageUtils.dpToPx(context, 1.0F));

        // Copying borderPaint carries over anti-aliasing and the STROKE style, so only the color
        // and width change here.
        selectionPaint = new Paint(borderPaint);
        selectionPaint.setColor(0x4cffffff);
        selectionPaint.setStrokeWidth(ImageUtils.dpToPx(context, 4.0F));

        diameter = ImageUtils.dpToPx(context, 48.0F);
        refreshState();
    }

    public void refreshState() {
        shapeType = 0;
        viewId = getId();
        switch (viewId) {
        case R.id.iv_size_xlarge:
            radius = PaintTool.previewDiameter / 2.0F;
            fillPaint.setColor(PaintTool.colorLightGray);
            fillPaint.setStyle(Paint.Style.FILL);
            break;
        case R.id.iv_size_large:
            // Radii scale from previewDiameter: with a diameter of 16, xlarge is 8, large 6, middle
            // 4 and small 2.
            radius = PaintTool.previewDiameter * 3.0F / 4.0F / 2.0F;
            fillPaint.setColor(PaintTool.colorLightGray);
            fillPaint.setStyle(Paint.Style.FILL);
            break;
        case R.id.iv_size_middle:
            radius = PaintTool.previewDiameter / 2.0F / 2.0F;
            fillPaint.setColor(PaintTool.colorLightGray);
            fillPaint.setStyle(Paint.Style.FILL);
            break;
        case R.id.iv_size_small:
            radius = PaintTool.previewDiameter / 4.0F / 2.0F;
            fillPaint.setColor(PaintTool.colorLightGray);
            fillPaint.setStyle(Paint.Style.FILL);
            break;
        // Color swatches leave radius untouched, so they keep the constructor value of
        // previewDiameter / 2.
        case R.id.iv_color_black:
            fillPaint.setColor(PaintTool.colorBlack);
            fillPaint.setStyle(Paint.Style.FILL);
            break;
        case R.id.iv_color_white:
            fillPaint.setColor(PaintTool.colorWhite);
            fillPaint.setStyle(Paint.Style.FILL);
            break;
        case R.id.iv_color_green:
            fillPaint.setColor(PaintTool.colorGreen);
            fillPaint.setStyle(Paint.Style.FILL);
            break;
        case R.id.iv_color_red:
            fillPaint.setColor(PaintTool.colorPink);
            fillPaint.setStyle(Paint.Style.FILL);
            break;
        case R.id.iv_color_yellow:
            fillPaint.setColor(PaintTool.colorYellow);
            fillPaint.setStyle(Paint.Style.FILL);
            break;
        case R.id.iv_color_blue:
            fillPaint.setColor(PaintTool.colorBlue);
            fillPaint.setStyle(Paint.Style.FILL);
            break;
        // Example: a stroke width of 10 gives a radius of 5. Once showBorder is set it stays true,
        // because no other case clears it.
        case R.id.iv_color_and_size:
            radius = strokeWidth / 2;
            fillPaint.setColor(currentColor);
            fillPaint.setStyle(Paint.Style.FILL);
            showBorder = true;
        // Any other id keeps fillPaint's initial pink color and the constructor radius.
        default:
            break;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The bitmap is drawn first, at the top-left corner, so the shapes are painted over it.
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, 0, 0, null);
        }
        if (shapeType == 0) {
            // Example: at 48 dp and a density of 2, diameter is 96 px, so the circle is centered
            // at (48, 48).
            canvas.drawCircle(diameter / 2, diameter / 2, radius, fillPaint);
            if (showBorder) {
                // The border radius is previewDiameter / 2 + 1, one pixel outside the largest size
                // swatch.
                canvas.drawCircle(diameter / 2, diameter / 2,
                        halfStrokeInset, borderPaint);
            }
            // The ring sits 2 px outside the fill; for example, a radius of 6 puts the ring at 8.
            if (sizeSelected || colorSelected)
            canvas.drawCircle(diameter / 2, diameter / 2,
                    radius + 2, selectionPaint);
        } else if (shapeType == 1) {
            // A square with sides of 2 × halfStrokeInset, centered like the circles.
            canvas.drawRect(diameter / 2 - halfStrokeInset,
                    diameter / 2 - halfStrokeInset,
                    diameter / 2 + halfStrokeInset,
                    diameter / 2 + halfStrokeInset, fillPaint);
        }
    }

    /**
     * Only stores the flag, so the ring appears on the next redraw.
     */
    public void setColorSelected(boolean selected) {
        this.colorSelected = selected;
    }

    /**
     * Runs refreshState before invalidate, so the redraw uses the new color.
     */
    public void setCurrentColor(int newColor) {
        currentColor = newColor;
        refreshState();
        invalidate();
    }


    public void setSizeSelected(boolean selected) {
        this.sizeSelected = selected;
    }

    /**
     * Recomputes the preview radius but does not invalidate; the new size shows on the next draw.
     */
    public void setStrokeWidth(float newWidth) {
        strokeWidth = newWidth;
        refreshState();
    }

}
