/*
 * Receives FocusManager's focus events; canResetFocus decides whether a reset to idle may happen.
 */
package com.tencent.camerasdk;

public interface FocusStateListener
{
    void onAutoFocusStart();
    
    void onAutoFocusCancel();
    
    boolean canResetFocus();
    
    void onFocusTimeout();
    
    void onFocusAreaUpdate();
    
    void onFocusStateChanged();
}
