/*
 * Declares a camera handler that init binds to a context and to the view receiving hardware input,
 * with lifecycle callbacks, configuration changes, key down and key up events and a busy query,
 * all left to implementers.
 */
package com.tencent.camerasdk;

import android.content.Context;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.View;

/**
 * 相机操作的HardwareEventHandler：接口
 */
public interface CameraKeyHandler
{
    /**
     * 初始化
     *
     * @param context 上下文
     * @param view Hardware信息接收的视图对象
     */
    void init(Context context, View view);
    
    boolean isBusy();
    
    void onCreate();
    
    void onDestroy();
    
    void onResume();
    
    void onPause();
    
    void onStart();
    
    void onStop();
    
    void onConfigurationChanged(Configuration configuration);
    
    boolean onKeyDown(int keyCode, KeyEvent event);
    
    boolean onKeyUp(int keyCode, KeyEvent event);
}
