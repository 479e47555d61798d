/*
 * Runs the tap-to-focus and shutter-focus state machine, moving between idle, focusing,
 * focusing-then-snap, success and fail. updateFocusState pushes each state to a FocusController,
 * and a FocusStateListener hears of starts, cancels, area updates and timeouts. Touch points
 * become square focus and metering areas through the inverse of the matrix that
 * CameraUtil.prepareMatrix builds. Almost nothing acts until setPreviewSize or setFocusBounds
 * supplies a non-zero size, which sets initialized. A FocusHandler on the given Looper delivers a
 * 3000 ms timeout that returns to default focus.
 */
package com.tencent.camerasdk;

import android.annotation.TargetApi;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import com.tencent.camerasdk.data.FocusSettings;
import com.tencent.camerasdk.params.CameraUtils;
import com.tencent.camerasdk.util.CameraUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles the camera focus operations. This class maintains the states and
 * state transitions of {@link #state}.
 */
public class FocusManager
{
    private static final String TAG = FocusManager.class.getSimpleName();
    
    /**
     * True while no tap point is in effect. The constructor and restoreDefaultFocus set it, and
     * focusAt clears it. It selects the idle-state controller call and whether getFocusMode forces
     * auto.
     */
    private boolean resetNeeded;
    
    private boolean focusSupported;
    
    private boolean mirror;
    
    /**
     * Set true by updateMatrix once the bounds have a non-zero size, and nothing here sets it back
     * to false. It guards most public entry points.
     */
    private boolean initialized;
    
    /**
     * Records whether beginFocus has notified the listener, so begin and end each notify once per
     * transition.
     */
    private boolean focusStarted;
    
    private String forcedFocusMode;
    
    private boolean focusAreaSupported;
    
    private boolean meteringAreaSupported;
    
    private String[] focusModes;
    
    /**
     * Inverse of the prepared matrix, which setFocusArea applies to view coordinates. It stays the
     * identity until updateMatrix runs with a non-zero size.
     */
    private Matrix matrix;
    
    private final Rect focusBounds = new Rect(0, 0, 0, 0);
    
    private int displayOrientation;
    
    /**
     * Single-element lists reused across calls. Their Area rects are rewritten in place, so a list
     * already returned by a getter shows later updates.
     */
    private List<Camera.Area> focusAreas;
    
    private List<Camera.Area> meteringAreas;
    
    // Use Camera.Parameters to determine whether focus/metering areas are supported.
    private Camera.Parameters parameters;
    
    private int state = STATE_IDLE;
    
    /**
     * Last mode computed by getFocusMode; updateFocusState reads this cached value rather than a
     * fresh one.
     */
    private String focusMode;
    
    private FocusSettings settings;
    
    private Handler handler;
    
    FocusStateListener listener;
    
    private FocusController controller;
    
    /**
     * Previous pressed flag, updated only while idle with the controller not busy, used to detect
     * a press edge.
     */
    private boolean lastPressed;
    
    private static final int MSG_SET_FOCUS_TIMEOUT = 0;
    
    private static final int STATE_IDLE = 0;
    private static final int STATE_FOCUSING = 1;
    private static final int STATE_FOCUSING_SNAP_ON_FINISH = 2;
    private static final int STATE_FOCUS_SUCCESS = 3;
    private static final int STATE_FOCUS_FAIL = 4;
    
    /**
     * Milliseconds, as sendEmptyMessageDelayed expects.
     */
    private static final long FOCUS_TIME_OUT = 3000;
    
    /**
     * 构造函数
     *
     * @param settings 设置信息
     * @param focusModes 支持的聚焦模式集合，Camera.Parameters.FOCUS_MODE_XXX常量值
     * @param parameters 相机参数
     * @param listener 聚焦回调
     * @param mirror 是否为镜像
     * @param looper 消息循环
     * @param controller 聚焦操作控制器
     */
    public FocusManager(FocusSettings settings, String[] focusModes, Camera.Parameters parameters, FocusStateListener listener, boolean mirror, Looper looper, FocusController controller)
    {
        handler = new FocusHandler(this, looper);
        matrix = new Matrix();
        this.settings = settings;
        this.focusModes = focusModes;
        // Set before the parameters, which read it to turn area focus off for a mirror.
        this.mirror = mirror;
        setParameters(parameters);
        this.listener = listener;
        // Recomputes the matrix, which does nothing yet because focusBounds is still empty.
        setMirror(mirror);
        resetNeeded = true;
        this.controller = controller;
    }
    
    /**
     * 设置取景器的宽高
     *
     * @param width 宽度
     * @param height 高度
     */
    public void setPreviewSize(int width, int height)
    {
        // Only a changed size replaces the bounds, anchored at the origin.
        if (focusBounds.width() != width || focusBounds.height() != height)
        {
            setFocusBounds(new Rect(0, 0, width, height));
        }
    }
    
    /**
     * 设置聚焦边界矩形
     *
     * @param rect 边界矩形
     */
    public void setFocusBounds(Rect rect)
    {
        // Equal bounds skip the matrix rebuild.
        if (!focusBounds.equals(rect))
        {
            focusBounds.set(rect);
            updateMatrix();
        }
    }
    
    /**
     * 给定一个聚焦点坐标计算区域
     *
     * @param x 聚焦点x坐标
     * @param y 聚焦点y坐标
     * @param areaSize 区域边长相对于基准聚焦尺寸的倍数
     * @param result 返回的区域
     */
    private void setFocusArea(int x, int y, float areaSize, Rect result)
    {
        // Example: bounds 1080x1920 give a focus size of 240, and a tap at (50, 100) gives left =
        // clamp(-70, 0, 840) = 0 and top = clamp(-20, 0, 1680) = 0. The square is therefore (0, 0,
        // 240, 240), kept inside the bounds.
        int size = (int) (areaSize * getFocusSize());
        int left = CameraUtil.clamp(x - size / 2, focusBounds.left, focusBounds.right - size);
        int top = CameraUtil.clamp(y - size / 2, focusBounds.top, focusBounds.bottom - size);
        int right = left + size;
        int bottom = top + size;
        RectF rect = new RectF(left, top, right, bottom);
        // The square is built in view space, then mapped with the inverted matrix and rounded into
        // result.
        matrix.mapRect(rect);
        CameraUtil.rectFToRect(rect, result);
    }
    
    /**
     * 更新聚焦区域，集合只在首次使用时创建
     *
     * @param x 聚集点X坐标
     * @param y 聚焦点Y坐标
     */
    @TargetApi(14)
    private void updateFocusArea(int x, int y)
    {
        // Created once with weight 1; after that only its rect is rewritten.
        if (focusAreas == null)
        {
            focusAreas = new ArrayList<>();
            focusAreas.add(new Camera.Area(new Rect(), 1));
        }
        
        // Convert the coordinates to driver format.
        setFocusArea(x, y, 1.f, focusAreas.get(0).rect);
    }
    
    /**
     * 更新测光区域，集合只在首次使用时创建
     *
     * @param x 聚集点X坐标
     * @param y 聚焦点Y坐标
     */
    @TargetApi(14)
    private void updateMeteringArea(int x, int y)
    {
        if (meteringAreas == null)
        {
            meteringAreas = new ArrayList<>();
            meteringAreas.add(new Camera.Area(new Rect(), 1));
        }
        // 1.5 makes the metering square half again as wide as the focus square, for example 360
        // instead of 240.
        setFocusArea(x, y, 1.5f, meteringAreas.get(0).rect);
    }
    
    /**
     * 聚焦点配置变动之后触发的坐标矩阵更新
     */
    private void updateMatrix()
    {
        // A zero width or height leaves the matrix and initialized unchanged until a real size
        // arrives.
        if (focusBounds.width() != 0 && focusBounds.height() != 0)
        {
            Matrix matrix = new Matrix();
            CameraUtil.prepareMatrix(matrix, mirror, displayOrientation, getFocusBounds());
            // Inverted so that setFocusArea can apply this.matrix directly to touch coordinates.
            matrix.invert(this.matrix);
            initialized = true;
        }
    }
    
    /**
     * 获取聚焦区域
     *
     * @return 聚焦区域
     */
    public Rect getFocusBounds()
    {
        // Returns a copy so callers cannot change the internal bounds.
        return new Rect(focusBounds);
    }
    
    /**
     * 设置图像显示取向
     *
     * @param displayOrientation 图像显示取向
     */
    public void setDisplayOrientation(int displayOrientation)
    {
        this.displayOrientation = displayOrientation;
        updateMatrix();
    }
    
    /**
     * 设置相机参数，并据此判断聚焦和测光区域是否可用
     *
     * @param parameters 相机配置参数
     */
    public void setParameters(Camera.Parameters parameters)
    {
        // Null keeps the previous parameters and flags.
        if (parameters == null)
        {
            return;
        }
        
        this.parameters = parameters;
        
        // A mirrored camera never gets focus or metering areas, whatever the parameters report.
        if (mirror)
        {
            focusAreaSupported = false;
            meteringAreaSupported = false;
        }
        else
        {
            focusAreaSupported = CameraUtil.isFocusAreaSupported(this.parameters);
            meteringAreaSupported = CameraUtil.isMeteringAreaSupported(this.parameters);
        }
        
        // focusSupported gates the beginFocus and endFocus notices and follows auto exposure lock
        // or auto white balance lock support.
        focusSupported = CameraUtil.isAutoExposureLockSupported(this.parameters) || CameraUtil.isAutoWhiteBalanceLockSupported(this.parameters);
    }
    
    /**
     * 指定某种默认聚焦模式
     *
     * @param focusMode 聚焦模式
     */
    public void setForcedFocusMode(String focusMode)
    {
        // A non-null mode wins in getFocusMode without any support check, and null returns to
        // normal resolution.
        this.forcedFocusMode = focusMode;
    }
    
    /**
     * 设置镜像，视图是否翻转坐标点需要的
     *
     * @param mirror 是否
     */
    public void setMirror(boolean mirror)
    {
        this.mirror = mirror;
        updateMatrix();
    }
    
    /**
     * 聚焦完成之后的处理
     *
     * @param success 是否聚焦成功
     * @param byShutter 是否是通过快门触发的聚焦完成
     */
    public void onAutoFocusComplete(boolean success, boolean byShutter)
    {
        // While focusing-then-snap, the result is recorded and sent to the controller, and the
        // listener decides whether to drop back to idle.
        if (state == STATE_FOCUSING_SNAP_ON_FINISH)
        {
            if (success)
            {
                state = STATE_FOCUS_SUCCESS;
            }
            else
            {
                state = STATE_FOCUS_FAIL;
            }
            updateFocusState();
            resetIfIdle();
        }
        else if (state == STATE_FOCUSING)
        {
            if (success)
            {
                state = STATE_FOCUS_SUCCESS;
            }
            else
            {
                state = STATE_FOCUS_FAIL;
            }
            updateFocusState();
            // The 3000 ms timeout is armed only when a tap point is active, so FocusHandler later
            // cancels that tap focus.
            if (!resetNeeded)
            {
                handler.sendEmptyMessageDelayed(MSG_SET_FOCUS_TIMEOUT, FOCUS_TIME_OUT);
            }
            
            // Completions caused by the shutter also notify focus start through beginFocus.
            if (byShutter)
            {
                beginFocus();
            }
        }
        else if (state == STATE_IDLE)
        {
            // Ignore
        }
    }
    
    /**
     * 触发聚焦操作
     *
     */
    public void startFocus()
    {
        if (!initialized)
        {
            return;
        }
        
        boolean isFocus = false;
        // Auto focus runs only when the mode supports it and no result is held; otherwise only
        // beginFocus notifies the listener.
        if (supportsAutoFocus() && state != STATE_FOCUS_SUCCESS && state != STATE_FOCUS_FAIL)
        {
            triggerAutoFocus();
            isFocus = true;
        }
        
        if (!isFocus)
        {
            beginFocus();
        }
    }
    
    /**
     * 触发聚焦 一般是点击视图触发
     *
     * @param x 聚焦点X坐标
     * @param y 聚焦点Y坐标
     */
    public void focusAt(int x, int y)
    {
        // Taps are dropped before a size is known and while a focusing-then-snap cycle is pending.
        if (!initialized || state == STATE_FOCUSING_SNAP_ON_FINISH)
        {
            return;
        }
        
        // An active tap focus is cancelled first. cancelAutoFocus sets resetNeeded back to true,
        // and the block below clears it again.
        if (!resetNeeded && (state == STATE_FOCUSING || state == STATE_FOCUS_SUCCESS || state == STATE_FOCUS_FAIL))
        {
            cancelAutoFocus();
        }
        
        // With zero bounds the tap does nothing beyond the cancel.
        if (focusBounds.width() != 0 && focusBounds.height() != 0)
        {
            resetNeeded = false;
            if (focusAreaSupported)
            {
                updateFocusArea(x, y);
            }
            if (meteringAreaSupported)
            {
                updateMeteringArea(x, y);
            }
            controller.focusAt(x, y);
            listener.onFocusAreaUpdate();
            listener.onFocusStateChanged();
            // Without area support no focus cycle starts. updateFocusState runs in idle with
            // resetNeeded false, which gives controller.cancelAutoFocus, and the timeout is
            // restarted.
            if (focusAreaSupported)
            {
                triggerAutoFocus();
            }
            else
            {
                updateFocusState();
                handler.removeMessages(MSG_SET_FOCUS_TIMEOUT);
                handler.sendEmptyMessageDelayed(MSG_SET_FOCUS_TIMEOUT, FOCUS_TIME_OUT);
            }
        }
    }
    
    // 快门按下状态变化时的聚焦处理
    public void setShutterPressed(boolean pressed)
    {
        if (initialized)
        {
            // A busy controller gets autoFocus whether the shutter is pressed or released.
            if (controller.isFocusBusy())
            {
                controller.autoFocus();
            }
            else if (state == STATE_IDLE)
            {
                // Only the rising edge cancels, and repeated true calls do nothing more. A release
                // re-enables auto focus.
                if (pressed && !lastPressed)
                {
                    controller.cancelAutoFocus();
                }
                else if (!pressed)
                {
                    controller.setAutoFocusEnabled(true);
                }
                lastPressed = pressed;
            }
        }
    }
    
    /**
     * 取消进行中的聚焦并结束聚焦状态
     */
    public void releaseFocus()
    {
        if (!initialized)
        {
            return;
        }
        
        // Focusing-then-snap is left out here, and endFocus also skips that state, so a pending
        // snap keeps its focus.
        if (supportsAutoFocus() && (state == STATE_FOCUSING || state == STATE_FOCUS_SUCCESS || state == STATE_FOCUS_FAIL))
        {
            cancelAutoFocus();
        }
        
        endFocus();
    }
    
    /**
     * 状态设置为聚焦中
     *
     * @param focusStarted 是否正在聚焦中
     */
    public void setFocusStarted(boolean focusStarted)
    {
        this.focusStarted = focusStarted;
    }
    
    /**
     * Called ahead of a capture. A running focus becomes focusing-then-snap, so its completion
     * takes the first branch of onAutoFocusComplete. The idle, finished and unsupported cases ask
     * the listener whether to go idle.
     */
    public void pauseFocus()
    {
        if (!initialized)
        {
            return;
        }
        
        if (supportsAutoFocus() && state != STATE_FOCUS_SUCCESS && state != STATE_FOCUS_FAIL)
        {
            if (state == STATE_FOCUSING)
            {
                state = STATE_FOCUSING_SNAP_ON_FINISH;
            }
            else if (state == STATE_IDLE)
            {
                resetIfIdle();
            }
        }
        else
        {
            resetIfIdle();
        }
    }
    
    //设置状态为空闲状态
    public void setIdle()
    {
        // Changes the state only: the controller is not called and any pending timeout stays
        // queued.
        state = STATE_IDLE;
    }
    
    //重置聚焦状态并恢复默认聚焦
    public void reset()
    {
        // restoreDefaultFocus sets resetNeeded, so the updateFocusState that follows issues
        // controller.autoFocus. Before initialization both calls return early and only the state
        // changes.
        state = STATE_IDLE;
        restoreDefaultFocus();
        updateFocusState();
    }
    
    public void resetAll()
    {
        reset();
    }
    
    /**
     * 获取聚焦模式，综合强制模式、相机参数和设置信息进行判断
     *
     * @return 聚焦模式
     */
    public String getFocusMode()
    {
        // Resolution order is: forced mode, then auto when there are no parameters, then auto
        // during a tap, then the saved preference or the first supported default, then the
        // fallback below. The two early returns leave the cached field untouched.
        if (forcedFocusMode != null)
        {
            return forcedFocusMode;
        }
        
        if (parameters == null)
        {
            return Camera.Parameters.FOCUS_MODE_AUTO;
        }
        
        List<String> supportedFocus = CameraUtils.getSupportedFocusModes(parameters);
        
        // 触摸聚焦期间使用自动聚焦
        if (focusAreaSupported && !resetNeeded)
        {
            focusMode = Camera.Parameters.FOCUS_MODE_AUTO;
        }
        else
        {
            focusMode = settings.getString("pref_camera_focusmode_key", null);
            if (focusMode == null)
            { // use the default value
                // Example: with focusModes {continuous-picture, auto} on a device that supports
                // only auto, the loop skips the first entry and picks auto.
                for (int i = 0; i < focusModes.length; ++i)
                {
                    String defaultMode = focusModes[i];
                    if (CameraUtil.isSupported(defaultMode, supportedFocus))
                    {
                        focusMode = defaultMode;
                        break;
                    }
                }
            }
        }
        
        // A mode the device lacks falls back to auto when auto is supported, otherwise to the mode
        // already set in parameters.
        if (!CameraUtil.isSupported(focusMode, supportedFocus))
        {
            if (CameraUtil.isSupported(Camera.Parameters.FOCUS_MODE_AUTO, CameraUtils.getSupportedFocusModes(parameters)))
            {
                focusMode = Camera.Parameters.FOCUS_MODE_AUTO;
            }
            else
            {
                focusMode = parameters.getFocusMode();
            }
        }
        return focusMode;
    }
    
    /**
     * Returns the live list, or null before the first area update.
     */
    public List getFocusAreas()
    {
        return focusAreas;
    }
    
    public List getMeteringAreas()
    {
        return meteringAreas;
    }
    
    public void updateFocusState()
    {
        if (!initialized)
        {
            return;
        }
        
        // In idle with default areas, auto focus resumes; idle with a tap point, or any running
        // cycle, cancels it.
        if (state == STATE_IDLE)
        {
            if (resetNeeded)
            {
                controller.autoFocus();
            }
            else
            {
                controller.cancelAutoFocus();
            }
        }
        else if (state == STATE_FOCUSING || state == STATE_FOCUSING_SNAP_ON_FINISH)
        {
            controller.cancelAutoFocus();
        }
        else if (Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE.equals(focusMode))
        {
            controller.setAutoFocusEnabled(false);
        }
        else if (state == STATE_FOCUS_SUCCESS)
        {
            controller.setAutoFocusEnabled(false);
        }
        else if (state == STATE_FOCUS_FAIL)
        {
            controller.setFocusLocked(false);
        }
    }
    
    /**
     * 恢复默认聚焦
     */
    public void restoreDefaultFocus()
    {
        if (!initialized)
        {
            return;
        }
        
        controller.autoFocus();
        
        // The focus area is recentred on the bounds and the metering areas are discarded, so
        // getMeteringAreas returns null until the next tap.
        if (focusAreaSupported)
        {
            updateFocusArea(focusBounds.centerX(), focusBounds.centerY());
        }
        if (meteringAreaSupported)
        {
            clearMeteringAreas();
        }
        
        resetNeeded = true;
    }
    
    /**
     * 清除选区范围
     */
    private void clearMeteringAreas()
    {
        meteringAreas = null;
    }
    
    /**
     * 触发自动聚焦实现
     */
    private void triggerAutoFocus()
    {
        // The state becomes focusing before updateFocusState, so the controller gets
        // cancelAutoFocus. The pending timeout is removed so it cannot cancel the new cycle.
        listener.onAutoFocusStart();
        state = STATE_FOCUSING;
        controller.lockFocus();
        updateFocusState();
        handler.removeMessages(MSG_SET_FOCUS_TIMEOUT);
    }
    
    /**
     * 取消聚焦
     */
    final void cancelAutoFocus()
    {
        restoreDefaultFocus();
        listener.onAutoFocusCancel();
        controller.unlockFocus();
        state = STATE_IDLE;
        updateFocusState();
        handler.removeMessages(MSG_SET_FOCUS_TIMEOUT);
    }
    
    private void beginFocus()
    {
        // Notifies only when focusStarted goes from false to true, and only when focusSupported.
        if (focusSupported && !focusStarted)
        {
            focusStarted = true;
            listener.onFocusStateChanged();
        }
    }
    
    private void endFocus()
    {
        // Skipped while focusing-then-snap, which leaves focusStarted set.
        if (focusSupported && focusStarted && state != STATE_FOCUSING_SNAP_ON_FINISH)
        {
            focusStarted = false;
            listener.onFocusStateChanged();
        }
    }
    
    /**
     * 监听器允许时重置为空闲状态
     */
    private void resetIfIdle()
    {
        // The listener can refuse, and then both the state and the timeout stay as they are.
        if (listener.canResetFocus())
        {
            state = STATE_IDLE;
            handler.removeMessages(MSG_SET_FOCUS_TIMEOUT);
        }
    }
    
    private int getFocusSize()
    {
        // One eighth of the longer side, by integer division: 1080x1920 gives 1920 / 8 = 240.
        return Math.max(focusBounds.width(), focusBounds.height()) / 8;
    }
    
    /**
     * 是否支持自动聚焦
     *
     * @return 检测是否支持自动聚焦
     */
    private boolean supportsAutoFocus()
    {
        // Calls getFocusMode, which also refreshes the cached focusMode. A mirrored camera always
        // reports false here.
        String focusMode = getFocusMode();
        return !mirror && !focusMode.equals(Camera.Parameters.FOCUS_MODE_INFINITY) && !focusMode.equals(Camera.Parameters.FOCUS_MODE_FIXED) && !focusMode.equals(Camera.Parameters.FOCUS_MODE_EDOF);
    }
    
    public boolean isFocusDone()
    {
        return state == STATE_FOCUS_SUCCESS || state == STATE_FOCUS_FAIL;
    }
    
    public boolean isFocusPaused()
    {
        return state == STATE_FOCUSING_SNAP_ON_FINISH;
    }
    
    public void cancelTimeout()
    {
        handler.removeMessages(MSG_SET_FOCUS_TIMEOUT);
    }
    
    public boolean isFocusStarted()
    {
        return focusStarted;
    }
}
