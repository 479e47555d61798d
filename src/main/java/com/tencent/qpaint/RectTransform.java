/*
 * Tracks a rectangle under an accumulated Matrix, caching its four mapped corners, closed outline
 * and integer center. fitToRect starts over from a RectF with an identity matrix. translate,
 * rotate and scaleAt post-concatenate onto the matrix and refresh the cache. inflate grows the
 * untransformed rectangle under the existing matrix. scale only records the running product of
 * scaleAt factors; for example, 2 then 0.5 gives 1.
 */
package com.tencent.qpaint;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;

// 对Bounds框的封装，目的：方便各种变换的参数传递
public class RectTransform {
    private float minScale = 0.2f, maxScale = 5.0f; // 放缩尺度范围
    public float scale = 1.0f; // 对bounds施加的缩放倍率
    public Matrix matrix;

    private float[] localCorners; // Corners before transform

    public float[] corners; // Corners after transform
    public Point center;

    public Path outline; // Bounds顶点组成的多边形

    public RectTransform() {
        matrix = new Matrix();
        localCorners = new float[8];
        corners = new float[8];
        center = new Point();
        outline = new Path();
    }

    /**
     * The copy shares localCorners with its source, so inflate or fitToRect on either one changes
     * the other's untransformed corners; matrix, center, corners and outline are copied.
     */
    public RectTransform(RectTransform bounds) {
        matrix = new Matrix(bounds.matrix);
        center = new Point(bounds.center);
        scale = bounds.scale;
        localCorners = bounds.localCorners;
        corners = new float[8];
        for (int i = 0; i < 8; ++i)
            corners[i] = bounds.corners[i];
        outline = new Path(bounds.outline);
    }

    private void buildOutline() {
        outline.reset();
        outline.moveTo(corners[0], corners[1]);
        for (int i = 1; i < 4; ++i)
            outline.lineTo(corners[2 * i], corners[2 * i + 1]);
        outline.close();
    }

    private void updateCenter() {
        center.x = (int) ((corners[0] + corners[4]) / 2.0f);
        center.y = (int) ((corners[1] + corners[5]) / 2.0f);
    }

    private void setLocalCorners(RectF bounds) {
        localCorners[0] = bounds.left; localCorners[1] = bounds.top;
        localCorners[2] = bounds.right; localCorners[3] = bounds.top;
        localCorners[4] = bounds.right; localCorners[5] = bounds.bottom;
        localCorners[6] = bounds.left; localCorners[7] = bounds.bottom;
    }

    private void mapCorners() {
        matrix.mapPoints(corners, localCorners);
    }

    /**
     * dist is in untransformed units, so growth on screen is multiplied by the matrix scale.
     * Bounds (0,0,100,50) inflated by 10 become (-10,-10)-(110,60), and under a 2x matrix each
     * side moves out 20 pixels.
     */
    public void inflate(float dist) {
        // 注意，localCorners是变换前的4个顶点，变换累积在matrix中
        localCorners[0] -= dist; localCorners[1] -= dist;
        localCorners[2] += dist; localCorners[3] -= dist;
        localCorners[4] += dist; localCorners[5] += dist;
        localCorners[6] -= dist; localCorners[7] += dist;

        mapCorners();
        updateCenter();
        buildOutline();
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
     * Discards every earlier transform by resetting the matrix to identity and scale to 1, so the
     * corners equal the given bounds.
     */
    public void fitToRect(RectF bounds) {
        scale = 1;
        matrix.reset();

        setLocalCorners(bounds);
        mapCorners();

        updateCenter();
        buildOutline();
    }

    public void rotateAtCenter(float degrees) {
        rotate(degrees, center.x, center.y);
    }

    public void scaleAt(float scale, float px, float py) {
        this.scale *= scale;
        matrix.postScale(scale, scale, px, py);

        mapCorners();
        buildOutline();
        updateCenter();
    }

    public void scaleAtCenter(float scale) {
        scaleAt(scale, center.x, center.y);
    }
}
