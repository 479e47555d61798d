/*
 * Holds an editable text shape on the paint view. The entered text is split into lines that fit a
 * rectangle and drawn one line height apart, starting at a baseline origin. setText measures the
 * widest character and the line height. layoutText, or wrapLines followed by sizeToLines, builds
 * the lines and sizes the rectangle. resize changes the font size until a grid of widest
 * characters roughly matches the text length. The rectangle, lines and paints are shared state
 * that dragHandle moves, cycleBackground recolours and draw reads, and setText has to run before
 * layout or resize because they rely on the metrics it computes.
 */
package com.tencent.qpaint.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import com.tencent.qpaint.QPaintView;
import com.tencent.qpaint.R;
import com.tencent.qpaint.util.ImageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Text can be in the following three modes: No bg, black bg, white bg
 *
 * The bounds of the text can be resized, which adjusts the font size
 * so that the text fits.
 *
 * */
public class TextShape extends PaintTool {
    /**
     * Halo colour used behind black, pink or blue text in no-background mode; alternateFillColor
     * is used for every other text colour.
     */
    private static int fillColor = 0xFFFAFAFA;
    private static int alternateFillColor = 0xFF212121;

    /**
     * Anchor of the text: originX is the horizontal centre used by layoutText and
     * getAvailableWidth, and originY is the baseline of the first line.
     */
    private float originX,originY;

    private String text;//text as entered by the user

    /**
     * Width of the widest single character of the text, plus the font's line height, both
     * recomputed by updateMetrics after each text or size change.
     */
    private float maxCharWidth;
    private float lineHeight;
    private Paint.FontMetrics fontMetrics;

    private RectF bounds = new RectF();

    /**
     * Wrapped lines of the text, drawn top to bottom one lineHeight apart.
     */
    private List<String> lines = new ArrayList<>();

    private Paint haloPaint = new Paint();


    /**
     * Colour last chosen through setColor, restored when the background cycles back to none.
     */
    private int textColor;
    private TextBackground background;
    private Paint bgPaint = new Paint();
    private float padding;

    private static Bitmap noBgIcon;
    private static Bitmap blackBgIcon;
    private static Bitmap whiteBgIcon;
    private Bitmap currentIcon;
    private boolean autoWrap;
    private boolean committed;
    public TextShape(QPaintView view,Context context){
        super(view,context);
        this.context = context;
        this.background = TextBackground.noBg;
        padding = ImageUtils.dpToPx(this.context,10);
        // Clears any earlier settings on strokePaint before the text size and stroke are applied.
        strokePaint.reset();
        strokePaint.setTextSize(ImageUtils.dpToPx(context,20));
        strokePaint.setStrokeWidth(2);

        haloPaint.reset();
        haloPaint.setTextSize(ImageUtils.dpToPx(context,20));
        // Fill-and-stroke with width 4, wider than the text stroke of 2, so the halo drawn first
        // shows as an outline around each glyph.
        haloPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        haloPaint.setColor(fillColor);
        haloPaint.setStrokeWidth(4);

        bgPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // A stroke as wide as padding with round joins makes the background rectangle reach half
        // the padding past the bounds on each side, with rounded corners.
        bgPaint.setStrokeWidth(padding);
        bgPaint.setStrokeJoin(Paint.Join.ROUND);
        bgPaint.setColor(Color.TRANSPARENT);
        bgPaint.setAlpha(0);

        // The icons are static fields, reassigned by each new shape, and currentIcon starts with
        // the no-background icon.
        noBgIcon = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.icon_text_mode_no_bg);
        blackBgIcon = BitmapFactory.decodeResource(this.context.getResources(),R.drawable.icon_text_mode_black_bg);
        whiteBgIcon = BitmapFactory.decodeResource(this.context.getResources(),R.drawable.icon_text_mode_white_bg);
        currentIcon = noBgIcon;
    }



    /**
     * Needs text to be non-null; scans every character and keeps the widest, then takes the line
     * height as the font's bottom minus its top.
     */
    private void updateMetrics() {
        this.maxCharWidth = 0;
        for (int i = 0; i < this.text.length(); i++) {
            float w = this.strokePaint.measureText(this.text, i, i + 1);
            if (this.maxCharWidth < w) {
                this.maxCharWidth = w;
            }
        }

        this.fontMetrics = this.strokePaint.getFontMetrics();
        this.lineHeight = 1f * (this.fontMetrics.bottom - this.fontMetrics.top);
    }

    @Override
    public RectF getBounds() {
        return this.bounds;
    }

    /**
     * Moves the origin and the bounds by the same offset so the baseline keeps its place inside
     * the rectangle.
     */
    @Override
    public void dragHandle(float dx, float dy) {
        this.originX += dx;
        this.originY += dy;
        this.bounds.left += dx;
        this.bounds.right += dx;
        this.bounds.top += dy;
        this.bounds.bottom += dy;
    }

    @Override
    public void setColor(int color) {
        // Outside no-background mode the call is ignored, because cycleBackground then fixes the
        // text colour.
        if(this.background == TextBackground.noBg){
            textColor = color;
            strokePaint.setColor(textColor);
            if(textColor == PaintTool.colorBlack||textColor == PaintTool.colorPink||textColor == PaintTool.colorBlue){
                haloPaint.setColor(fillColor);
            }else{
                haloPaint.setColor(alternateFillColor);
            }

        }
    }

    /**
     * Draws the background, then each line at originY plus i line heights, with the halo under the
     * text in no-background mode. When selected, it adds an outline padded on every side and,
     * unless handles are hidden, the mode icon at the top-left corner and a circular handle at the
     * bottom-right.
     */
    @Override
    public void draw(Canvas canvas) {
        //background
        canvas.drawRect(bounds,bgPaint);
        int i = 0;
        for(String line:lines){
            if(background == TextBackground.noBg){
                canvas.drawText(line,bounds.left,originY+lineHeight*i,haloPaint);
            }
            canvas.drawText(line,bounds.left,originY+lineHeight*i,strokePaint);

            i++;
        }

        if(selected){
            canvas.drawRect(bounds.left - padding,bounds.top - padding,bounds.right+padding,bounds.bottom + padding,outlinePaint);
            if(!handleHidden) {
                Rect src = new Rect(0,0,this.currentIcon.getWidth(),this.currentIcon.getHeight());
                // The icon square spans two thirds of handleSize on each side of the padded
                // top-left corner, making it 4/3 handleSize wide.
                Rect dst = new Rect((int)(bounds.left-padding - handleSize * 2f / 3f),(int)(bounds.top-padding - handleSize * 2f / 3f),
                        (int)(bounds.left-padding + handleSize * 2f / 3f),(int)(bounds.top-padding + handleSize * 2f / 3f));
                canvas.drawBitmap(this.currentIcon,src,dst,null);
                canvas.drawCircle(bounds.right+padding,bounds.bottom+padding,
                        handleSize / 2f, fillPaint);


            }
        }
    }

    public void setText(String text){
        this.text = text;
        updateMetrics();
        // Widens the rectangle so that at least the widest character fits on a line.
        if(bounds.width()<maxCharWidth){
            bounds.right = bounds.left + maxCharWidth;
        }
    }

    @Override
    public boolean containsPoint(int x, int y) {
        // Strict comparisons against the bounds grown by padding on each side, so points exactly
        // on that edge miss.
        return x > bounds.left - padding && x < bounds.right + padding && y > bounds.top - padding
                && y < bounds.bottom + padding;
    }

    public float measureText(String text){
        return this.strokePaint.measureText(text);
    }

    /**
     * Copies bounds, paints and the line list into new objects so edits to the copy do not reach
     * this shape; the font metrics object and the icon bitmap are shared.
     */
    @Override
    public PaintTool copy() {
        TextShape shape = new TextShape(view,context);
        copyTo(shape);
        shape.originX = this.originX;
        shape.originY = this.originY;
        shape.text = new String(this.text);
        shape.maxCharWidth = this.maxCharWidth;
        shape.lineHeight = this.lineHeight;
        shape.bounds = new RectF(bounds);
        shape.fontMetrics = this.fontMetrics;
        shape.lines = new ArrayList<>();
        for(String line:lines){
            shape.lines.add(line);
        }
        shape.textColor = this.textColor;
        shape.background = this.background;
        shape.bgPaint = new Paint(this.bgPaint);
        shape.padding = this.padding;
        shape.currentIcon = this.currentIcon;
        shape.haloPaint = new Paint(this.haloPaint);
        shape.committed = this.committed;
        return shape;
    }

    @Override
    public void setStrokeWidth(float width) {

    }

    /**
     * True when the point is near either corner handle drawn by draw.
     */
    @Override
    public boolean isNearHandle(float x, float y) {
        return hitBottomRight(x, y) || hitTopLeft(x, y);
    }

    /**
     * Resize the bounds by dx, dy and adjust the font size so the text fits.
     *
     * */
    public void resize(float dx,float dy){
        float width = this.bounds.width();
        float height = this.bounds.height();

        float widthAfterResize = width+dx;
        float heightAfterResize = height+dy;
        // Capacity is columns of the widest character times rows of line height. For example,
        // width 200 with maxCharWidth 20 gives 10 columns, and height 100 with lineHeight 25 gives
        // 4 rows, so 40 characters. With a 30-character text the font grows until the capacity is
        // no longer above 30, then steps back one unit.
        int charContainNow = ((int)(widthAfterResize / this.maxCharWidth))*((int)(heightAfterResize / this.lineHeight));
        if(charContainNow > this.text.length()){
            while(charContainNow>this.text.length()) {
                strokePaint.setTextSize(strokePaint.getTextSize() + 1);
                updateMetrics();
                charContainNow = ((int)(widthAfterResize / this.maxCharWidth))*((int)(heightAfterResize / this.lineHeight));
            }
            strokePaint.setTextSize(strokePaint.getTextSize()-1);
        }else if(charContainNow<this.text.length()){
            while(charContainNow<this.text.length()) {
                strokePaint.setTextSize(strokePaint.getTextSize() - 1);
                updateMetrics();
                // Stops shrinking once the widest character is under 8dp, which puts a lower limit
                // on the font even if the text still does not fit.
                if(this.maxCharWidth<ImageUtils.dpToPx(context,8)) break;
                charContainNow = ((int)(widthAfterResize / this.maxCharWidth))*((int)(heightAfterResize / this.lineHeight));
            }
            // Steps back up one unit only where the loop stopped at the smallest size, so text that
            // fits stays at the size that fits.
            if(this.maxCharWidth<ImageUtils.dpToPx(context,8))
                strokePaint.setTextSize(strokePaint.getTextSize() + 1);
        }
        // Refreshes the metrics after the last size change so the checks below compare against the
        // final font.
        updateMetrics();

        // Each edge moves only while the new size still holds one character or one line, so the
        // rectangle is not shrunk below that.
        if(widthAfterResize>this.maxCharWidth){
            this.bounds.right += dx;
        }

        if(heightAfterResize>this.lineHeight){
            this.bounds.bottom += dy;
        }

        // Re-anchors the top to the first baseline plus ascent, which is negative, so the top
        // follows the new font height.
        this.bounds.top = this.originY+this.fontMetrics.ascent;

        // Keeps the halo the same size as the text so it stays aligned behind it.
        this.haloPaint.setTextSize(this.strokePaint.getTextSize());
    }

    @Override
    public boolean hitTest(int x, int y) {
        return containsPoint(x,y);
    }


    /**
     * Routes the view's touches to a TextShapeListener bound to this shape.
     */
    @Override
    public void initListener() {
        touchListener = new TextShapeListener(this);
        view.setListener(touchListener);
    }

    public void setOrigin(float x, float y) {
        this.originX = x;
        this.originY = y;
    }

    public void setAutoWrap(boolean autoWrap){
        this.autoWrap = autoWrap;
    }

    /**
     * Cycles through the three backgrounds
     * */
    public void cycleBackground(){
        // The order is none, black, white, then back to none; each filled mode uses half alpha and
        // sets the text to the contrasting colour.
        if(this.background ==TextBackground.noBg){//change to blackBg
            this.background = TextBackground.blackBg;
            bgPaint.setColor(Color.BLACK);
            bgPaint.setAlpha(0x7f);
            strokePaint.setColor(Color.WHITE);
            this.currentIcon = blackBgIcon;
        }else if(this.background == TextBackground.blackBg){//change to whiteBg
            this.background = TextBackground.whiteBg;
            bgPaint.setColor(Color.WHITE);
            bgPaint.setAlpha(0x7f);
            strokePaint.setColor(Color.BLACK);
            this.currentIcon = whiteBgIcon;
        }else{//change to noBg
            this.background = TextBackground.noBg;
            bgPaint.setColor(Color.TRANSPARENT);
            bgPaint.setAlpha(0);
            strokePaint.setColor(textColor);
            this.currentIcon = noBgIcon;
        }
    }

    /**
     * Needs metrics from setText. It centres a rectangle of availableWidth on originX with its top
     * at originY plus ascent; availableWidth 300 and originX 200 give left 50 and right 350. It
     * then splits the text into lines, shrinks the width to the widest line and sets the height to
     * line count times lineHeight. Null or empty text returns before the bounds change.
     */
    public void layoutText(float availableWidth){
        if(TextUtils.isEmpty(text))return;
        this.bounds.set(this.originX - availableWidth/2,this.originY+fontMetrics.ascent,
                this.originX + availableWidth/2,this.originY+fontMetrics.ascent);

        this.lines.clear();

        float maxWidth = 0;
        for(int i= 0;i<this.text.length();){
            // breakText returns how many chars from i fit the width, and each pass consumes that
            // many, at least one character where the width is narrower than it.
            int count = Math.max(Character.charCount(this.text.codePointAt(i)), this.strokePaint.breakText(this.text,i,this.text.length(),true,this.bounds.width(),null));
            maxWidth = maxWidth<measureText(this.text.substring(i,i+count))?measureText(this.text.substring(i,i+count)):maxWidth;
            this.lines.add(this.text.substring(i,i+count));
            i += count;
        }

        this.bounds.bottom = this.bounds.top + this.lines.size()*this.lineHeight;
        this.bounds.right = this.bounds.left + maxWidth;
    }

    public boolean isAutoWrap(){
        return this.autoWrap;
    }

    /**
     * True when the point lies within handleSize of the padded bottom-right corner, where draw
     * puts the circular handle.
     */
    public boolean hitBottomRight(float x, float y) {
        float dx = x - bounds.right-padding;
        float dy = y - bounds.bottom-padding;
        return Math.sqrt(dx * dx + dy * dy) < handleSize;
    }


    @Override
    public PointF getCenter(){
        return new PointF(this.bounds.centerX(),this.bounds.centerY());
    }

    /**
     * Same test against the padded top-left corner, where the mode icon is drawn.
     */
    public boolean hitTopLeft(float x, float y) {
        float dx = x - bounds.left+padding;
        float dy = y - bounds.top+padding;
        return Math.sqrt(dx * dx + dy * dy) < handleSize;
    }

    public boolean isCommitted(){
        return this.committed;
    }

    public void commit(){
        this.committed = true;
    }

    public Paint getPaint(){
        return this.strokePaint;
    }

    public RectF getBoundsRect(){
        return this.bounds;
    }

    /**
     *Fit the text rect width to the text
     *
     * */
    public void fitWidthToText(){
        // Lays out at the text's single-line width, capped by the room around originX, so short
        // text stays on one line.
        float textWidth = measureText(text);
        float maxWidth = getAvailableWidth();
        layoutText(textWidth>maxWidth?maxWidth:textWidth);
    }

    /**
     * Break lines to fit current bounds
     *
     * */
    public void wrapLines(){
        // Rebreaks the text at the current bounds width without changing the bounds; sizeToLines
        // then fits the rectangle to the result.
        if(TextUtils.isEmpty(text))return;
        this.lines.clear();
        float maxWidth = 0;
        for(int i= 0;i<this.text.length();){
            int count = this.strokePaint.breakText(this.text,i,this.text.length(),true,this.bounds.width(),null);
            maxWidth = maxWidth<measureText(this.text.substring(i,i+count))?measureText(this.text.substring(i,i+count)):maxWidth;
            this.lines.add(this.text.substring(i,i+count));
            i += count;
        }
    }


    /**
     * Resize the bounds to fit wrapped text lines
     * */
    public void sizeToLines(){
        // Keeps left and top fixed, setting right to the widest line and bottom to line count
        // times lineHeight.
        float maxWidth = 0.0f;
        for(String line:lines){
            float lineWidth;
            if(maxWidth<(lineWidth = strokePaint.measureText(line))){
                maxWidth = lineWidth;
            }
        }
        this.bounds.right = this.bounds.left + maxWidth;
        this.bounds.bottom = this.bounds.top + this.lines.size()*lineHeight;
    }

    public String getText(){
        return this.text;
    }

    /**
     * Get available width
     * */
    public float getAvailableWidth(){
        // Twice the distance from originX to the nearer side of the view, so text centred on
        // originX stays within the view. A view width of 1080 and originX 300 give min(300, 780)
        // times 2, or 600.
        float maxWidth = originX<(this.view.getWidth() - originX)?originX:(this.view.getWidth() - originX);
        return maxWidth*2;
    }
}
