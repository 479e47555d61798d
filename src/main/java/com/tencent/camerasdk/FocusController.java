/*
 * Focus commands that FocusManager issues: a tap point, auto focus start and cancel, lock and
 * unlock, two flags and a busy query.
 */
package com.tencent.camerasdk;

/**
 * 聚焦操作控制器
 */
public interface FocusController
{
    void focusAt(int x, int y);
    
    void autoFocus();
    
    void cancelAutoFocus();
    
    void lockFocus();
    
    void unlockFocus();
    
    void setAutoFocusEnabled(boolean enabled);
    
    void setFocusLocked(boolean locked);
    
    boolean isFocusBusy();
}
