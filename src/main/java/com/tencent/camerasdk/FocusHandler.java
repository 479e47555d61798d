/*
 * Handler on the given Looper that turns FocusManager's delayed timeout message into a cancel of
 * the current focus, followed by the listener's timeout callback.
 */
package com.tencent.camerasdk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 聚焦超时处理Handler
 */
class FocusHandler extends Handler
{
    //聚焦管理
    FocusManager focusManager;
    
    public FocusHandler(FocusManager focusManager, Looper looper)
    {
        super(looper);
        this.focusManager = focusManager;
    }
    
    @Override
    public void handleMessage(Message msg)
    {
        switch (msg.what)
        {
            // What 0 equals MSG_SET_FOCUS_TIMEOUT. The cancel runs first, so the listener is told
            // only after the state is back to idle; other codes are ignored.
            case 0:
                focusManager.cancelAutoFocus();
                focusManager.listener.onFocusTimeout();
                return;
                
            default:
                return;
        }
    }
}
