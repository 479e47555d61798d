/*
 * Turns each camera operation into a message on the session's messageHandler, so the camera work
 * itself runs wherever that handler processes messages. startPreview, the first step of
 * startAutoFocus, setPreviewDisplay, release and getParameters follow the post with waitDone,
 * while the other calls post and return at once. Listener-based calls wrap the caller's Handler
 * and listener in callback adapters. The face, shutter and picture adapters yield null when any
 * argument is null, so an absent listener becomes a null payload.
 */
package com.tencent.camerasdk;

import android.annotation.TargetApi;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.tencent.camerasdk.util.CameraUtil;

/**
 * 相机服务类，负责相机的基本操作
 */
public class CameraProxy implements CameraProxy2
{
    private final String TAG;
    
    final CameraSession holder;
    
    /**
     * Package-private: built from a CameraSession whose device must already be set, which
     * assertTrue checks.
     */
    CameraProxy(CameraSession holder)
    {
        this.TAG = CameraProxy.class.getSimpleName();
        this.holder = holder;
        
        CameraUtil.assertTrue(holder.device != null);
    }
    
    /**
     * 启动预览
     */
    @Override
    public void startPreview()
    {
        holder.messageHandler.sendEmptyMessage(2);
        holder.messageHandler.waitDone();
    }
    
    /**
     * 设置变焦当前值
     *
     * @param value 取值范围是[0, 最大值]
     */
    @Override
    public void setZoom(int value)
    {
        // The value travels in arg1 with arg2 fixed at 0, and no range check happens here.
        holder.messageHandler.obtainMessage(502, value, 0).sendToTarget();
    }
    
    /**
     * 设置预览纹理
     *
     * @param texture 纹理对象
     */
    @Override
    public void setPreviewTexture(SurfaceTexture texture)
    {
        // Posted without waiting, so the texture may not be applied yet when this returns.
        holder.messageHandler.obtainMessage(101, texture).sendToTarget();
    }
    
    /**
     * 设置相机错误监听器
     *
     * @param callback 监听器对象
     */
    @Override
    public void setErrorCallback(final Camera.ErrorCallback callback)
    {
        holder.messageHandler.obtainMessage(464, callback).sendToTarget();
    }
    
    /**
     * 设置变焦监听器
     *
     * @param listener 监听器对象
     */
    @Override
    public void setZoomChangeListener(Camera.OnZoomChangeListener listener)
    {
        holder.messageHandler.obtainMessage(304, listener).sendToTarget();
    }
    
    /**
     * 设置相机参数，参数为空时不做处理
     *
     * @param params 参数集
     */
    @Override
    public void setParameters(Camera.Parameters params)
    {
        if (params != null)
        {
            // flatten turns the parameters into a String now, so edits the caller makes to params
            // after this call do not reach the queued message.
            holder.messageHandler.obtainMessage(201, params.flatten()).sendToTarget();
        }
    }
    
    /**
     * 设置自动聚焦完成之后的回调Handler
     *
     * @param handler  处理Handler，一般是当前UI线程Handler
     * @param callback 回调函数
     */
    @Override
    public void setAutoFocusCallback(Handler handler, AutoFocusListener callback)
    {
        // 0x12D is 301, the same code that cancelAutoFocusCallback removes from the queue.
        holder.messageHandler.obtainMessage(0x12D, AutoFocusHandler.create(handler, this, callback)).sendToTarget();
    }
    
    /**
     * 设置聚焦结果回调Handler
     *
     * @param handler  处理Handler，一般是当前UI线程Handler
     * @param callback 聚焦结果回调
     */
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void setFocusResultCallback(Handler handler, FocusResultListener callback)
    {
        holder.messageHandler.obtainMessage(0x12F, FocusResultCallbackHandler.create(handler, this, callback)).sendToTarget();
    }
    
    /**
     * 设置人脸识别回调
     *
     * @param handler  处理 Handler，一般是当前 UI 线程 Handler
     * @param callback 人脸识别回调
     */
    @Override
    public void setFaceDetectionCallback(Handler handler, FaceListener callback)
    {
        // FaceDetectionHandler.create gives null if the handler or callback is null, and that null
        // is posted as the payload.
        holder.messageHandler.obtainMessage(0x1CD, FaceDetectionHandler.create(handler, this, callback)).sendToTarget();
    }
    
    /**
     * 拍照请求
     *
     * @param handler  处理Handler，用于各种回调
     * @param onShutter 和Shutter回调事件相关的监听器，可选，如果无需关注可以传递null
     * @param onRaw 和RAW回调事件相关的监听器，可选，如果无需关注可以传递null
     * @param onPostview 和postview回调相关的监听器，可选，如果无需关注可以传递null
     * @param onJpeg 和Jpeg回调相关的监听器，可选，如果无需关注可以传递null
     */
    @Override
    public void takePicture(Handler handler, FocusListener onShutter, PictureListener onRaw, PictureListener onPostview, PictureListener onJpeg)
    {
        // Each listener passed as null gives a null adapter from create, which is how the optional
        // callbacks are skipped.
        holder.messageHandler.takePicture(ShutterCallbackHandler.create(handler, this, onShutter), PictureCallbackHandler.create(handler, this, onRaw), PictureCallbackHandler.create(handler, this, onPostview), PictureCallbackHandler.create(handler, this, onJpeg));
    }
    
    /**
     * 设置纹理预览表面
     *
     * @param holder 表面持有者
     */
    @Override
    public void setPreviewSurface(SurfaceHolder holder)
    {
        // The parameter shadows the session field, hence this.holder. It posts the same message as
        // setPreviewDisplay but does not wait.
        this.holder.messageHandler.obtainMessage(106, holder).sendToTarget();
    }
    
    /**
     * 开始自动聚焦请求
     *
     * @param handler  回调处理的Handler
     * @param callback 自动聚焦完成后对应的回调函数
     *
     * @return 相机对象为空时返回true，否则返回false
     */
    @Override
    public boolean startAutoFocus(Handler handler, FocusRequest callback)
    {
        // Waits for message 3 to be handled before holder.camera is examined.
        holder.messageHandler.sendEmptyMessage(3);
        holder.messageHandler.waitDone();
        // The request is built before the camera check, so it is created and then dropped when the
        // camera is null.
        FocusRequest request = CameraCallbacks.createFocusRequest(handler, callback);
        if (holder.camera == null)
        {
            return true;
        }
        if (request != null)
        {
            request.execute(holder);
        }
        return false;
    }
    
    /**
     * 取消之前通过 {@link #setAutoFocusCallback(Handler, AutoFocusListener)} 请求且尚未执行的自动聚焦
     */
    @Override
    public void cancelAutoFocusCallback()
    {
        // setAutoFocusCallback posts 0x12D, which is 301, so a request still queued is removed;
        // 302 is then posted without waiting.
        holder.messageHandler.removeMessages(301);
        holder.messageHandler.sendEmptyMessage(302);
    }
    
    /**
     * 结束预览
     */
    @Override
    public void stopPreview()
    {
        // Unlike startPreview, this returns without waiting.
        holder.messageHandler.sendEmptyMessage(102);
    }
    
    /**
     * 设置预览显示表面
     *
     * @param holder 表面持有者
     */
    @Override
    public void setPreviewDisplay(SurfaceHolder holder)
    {
        this.holder.messageHandler.obtainMessage(106, holder).sendToTarget();
        this.holder.messageHandler.waitDone();
    }
    
    /**
     * 释放相机资源
     */
    @Override
    public void release()
    {
        // Waits via waitDone before returning, unlike stopPreview.
        this.holder.messageHandler.sendEmptyMessage(103);
        this.holder.messageHandler.waitDone();
    }
    
    /**
     * 获取相机参数
     *
     * @return 相机参数
     */
    @Override
    public Camera.Parameters getParameters()
    {
        // holder.parameters is read only after 202 is posted and waitDone returns; reading it
        // earlier would see whatever the session held before the request.
        holder.messageHandler.sendEmptyMessage(202);
        holder.messageHandler.waitDone();
        return holder.parameters;
    }
}
