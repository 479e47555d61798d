/*
 * Extends the base camera UI with layout and preview-rectangle change notices, placement inside a
 * parent view, show and hide, pause and resume, shutter and focus cues, animation state and
 * rotation of an orientation value.
 */
package com.tencent.camerasdk;

import android.graphics.Rect;
import android.view.View;

import com.tencent.camerasdk.ui.CameraUiBase;

public interface CameraViewUi extends CameraUiBase
{
    void onLayoutChanged(int width, int height);
    
    void onPreviewRectChanged(Rect rect);
    
    void showAt(View parent, int left, int top);
    
    int rotate(int originOrientation);
    
    void onShutter();
    
    boolean isAnimating();
    
    void onFocus();
    
    void onPauseUi();
    
    void onResumeUi();
    
    int getPreviewOrientation();
    
    void hideUi();
    
    void showUi();
    
    void onRelease();
}
