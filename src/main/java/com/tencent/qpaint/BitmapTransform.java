/*
 * Holds a bitmap with the Matrix that places it, plus values cached from that matrix: four mapped
 * corners, their closed outline and an integer center. translate, rotate and scaleAt, and their
 * at-center forms, post-concatenate onto the matrix and then remap the corners, outline and
 * center, so these stay in step after each call. The untransformed corners are filled only by
 * setBitmap and stay zero until a bitmap is given.
 */
package com.tencent.qpaint;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Point;

public class BitmapTransform {
    private float minScale = 0.2f, maxScale = 5.0f; // 放缩尺度范围
    public boolean visible = true; // 图片是否显示
    public Matrix matrix;

    private float[] localCorners; // Corners before transform

    public float[] corners; // Corners after transform
    public Point center;

    public Path outline; // Bounds顶点组成的多边形
    public Bitmap bitmap;
    public float scale; // 对bounds施加的缩放倍率

    public BitmapTransform() {
        matrix = new Matrix();
        matrix.setScale(1, 1);
        localCorners = new float[8];
        corners = new float[8];
        center = new Point();
        outline = new Path();
    }

    /**
     * The copy shares the bitmap and the localCorners array with its source; its matrix, center,
     * corners and outline are independent.
     */
    public BitmapTransform(BitmapTransform bt) {
        bitmap = bt.bitmap;
        matrix = new Matrix(bt.matrix);
        center = new Point(bt.center);
        scale = bt.scale;
        localCorners = bt.localCorners;
        corners = new float[8];
        for (int i = 0; i < 8; ++i)
            corners[i] = bt.corners[i];
        outline = new Path(bt.outline);
    }

    private void updateLocalCorners() {
        localCorners[0] = 0; localCorners[1] = 0;
        localCorners[2] = bitmap.getWidth(); localCorners[3] = 0;
        localCorners[4] = bitmap.getWidth(); localCorners[5] = bitmap.getHeight();
        localCorners[6] = 0; localCorners[7] = bitmap.getHeight();
    }

    private void buildOutline() {
        outline.reset();
        outline.moveTo(corners[0], corners[1]);
        for (int i = 1; i < 4; ++i)
            outline.lineTo(corners[2 * i], corners[2 * i + 1]);
        outline.close();
    }

    /**
     * Corners 0 and 2 are diagonally opposite, so their midpoint is the center: a 200x100 bitmap
     * under identity gives (100,50), and after translate(10,20) it gives (110,70).
     */
    private void updateCenter() {
        center.x = (int) ((corners[0] + corners[4]) / 2.0f);
        center.y = (int) ((corners[1] + corners[5]) / 2.0f);
    }

    private void mapCorners() {
        matrix.mapPoints(corners, localCorners);
    }

    public void rotateAtCenter(float degrees) {
        rotate(degrees, center.x, center.y);
    }

    public void translate(float dx, float dy) {
        matrix.postTranslate(dx, dy);

        mapCorners();
        buildOutline();
        updateCenter();
    }

    public void rotate(float degrees, float px, float py) {
        matrix.postRotate(degrees, px, py);

        mapCorners();
        buildOutline();
        updateCenter();
    }

    /**
     * The old bitmap is recycled and the matrix reset only when that bitmap is still live;
     * otherwise the new bitmap inherits the current matrix. A null bitmap skips the geometry
     * update.
     */
    public void setBitmap(Bitmap bitmap) {
        if (this.bitmap != null && !this.bitmap.isRecycled()) {
            this.bitmap.recycle();
            matrix.reset();
        }
        this.bitmap = bitmap;
        scale = 1;
        if (this.bitmap != null) {
            updateLocalCorners();
            mapCorners();
            updateCenter();
            buildOutline();
        }
    }

    public void scaleAtCenter(float scale) {
        scaleAt(scale, center.x, center.y);
    }

    public void scaleAt(float scale, float px, float py) {
        this.scale *= scale;
        matrix.postScale(scale, scale, px, py);

        mapCorners();
        buildOutline();
        updateCenter();
    }
}
