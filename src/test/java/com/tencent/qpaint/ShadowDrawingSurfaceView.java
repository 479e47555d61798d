/*
 * A Robolectric shadow for GLSurfaceView whose holder hands out a canvas backed by a bitmap the
 * size of the view, so tests can read the last frame drawn. Nothing fires surfaceCreated by
 * itself; a test calls create() on the holder to start the view's rendering callbacks.
 */
package com.tencent.qpaint;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.opengl.GLSurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowGLSurfaceView;

import java.util.ArrayList;

/**
 * The device's part of a GLSurfaceView: a surface whose frames are drawn into a bitmap of the view's
 * size. Robolectric's own holder gives no canvas.
 */
@Implements(GLSurfaceView.class)
public class ShadowDrawingSurfaceView extends ShadowGLSurfaceView {
    /**
     * The view this shadow belongs to; its current width and height set the frame size.
     */
    @RealObject
    private GLSurfaceView view;
    /**
     * One holder per view, so getHolder always returns the same one, and frame survives from one
     * lock to the next.
     */
    private final Surface holder = new Surface();

    @Override
    @Implementation
    protected SurfaceHolder getHolder() {
        return holder;
    }

    public class Surface extends org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder {
        /** The last frame drawn. */
        public Bitmap frame;

        /** Tells the view's callbacks that the surface exists, as the device does once it is shown. */
        public void create() {
            // Iterates over a copy so that a callback which adds or removes callbacks cannot break
            // the loop.
            for (SurfaceHolder.Callback callback : new ArrayList<>(getCallbacks())) {
                callback.surfaceCreated(this);
            }
        }

        @Override
        public Canvas lockCanvas() {
            return lockCanvas(null);
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            // The bitmap is reused while the view's size matches, and replaced with a blank one on
            // a resize. The view needs a non-zero size, since createBitmap rejects zero.
            if (frame == null || frame.getWidth() != view.getWidth() || frame.getHeight() != view.getHeight()) {
                frame = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            }
            // The dirty rectangle is ignored; every lock draws onto the whole frame through a
            // fresh Canvas.
            return new Canvas(frame);
        }
    }
}
