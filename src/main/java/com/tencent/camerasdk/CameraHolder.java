/*
 * Keeps one process-wide holder that owns at most one camera at a time, identified by currentId.
 * open reuses the held camera when the same id is asked for, reattaching it with a new handler and
 * focus request and reapplying the parameters read at first open; when another id is asked for, it
 * closes the held camera first. releaseDelayed and release give the camera back, and every open
 * and releaseDelayed call is logged with its stack into a short history.
 */
package com.tencent.camerasdk;

import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;

import com.tencent.camerasdk.common.CameraUtils;
import com.tencent.camerasdk.util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * The class for managing the camera instance.
 */
public class CameraHolder {
    private static final String TAG = CameraHolder.class.getSimpleName();

    /**
     * Message code for the deferred release: releaseDelayed posts it, and open removes any pending
     * copy once the camera is opened again.
     */
    private static final int RELEASE_CAMERA = 1;
    private static final int INVALID_CAMERA_ID = -1;
    private int frontFacingId = INVALID_CAMERA_ID;
    private int backFacingId = INVALID_CAMERA_ID;

    static private CameraHolder instance = null;

    private final int cameraCount;
    private final Camera.CameraInfo[] cameraInfo;
    private final Handler handler;
    private int currentId = INVALID_CAMERA_ID;
    private CameraProxy2 currentCamera;
    /**
     * Deadline in ms before which releaseDelayed only pauses and defers; open resets it to 0.
     */
    private long releaseTime;
    boolean opened;
    /**
     * Read from the camera at first open, reapplied on each reattach, and cleared by release so
     * the next open reads it afresh.
     */
    private Camera.Parameters parameters;

    /**
     * When cameraInfos is non-null, the constructor takes camera info from it and open takes
     * cameras from cameraCache by id rather than from CameraFactory.
     */
    private static CameraProxy2[] cameraCache;
    private static Camera.CameraInfo[] cameraInfos;

    //用于记录最后调用open关闭camera的事件关键参数信息
    private static ArrayList<CaptureRecord> records = new ArrayList<>();
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    /**
     * The size check runs before the add, so the list holds at most 11 records: at 11 the oldest
     * is dropped and the new one makes 11 again.
     */
    synchronized static private void recordEvent(int id, CameraProxy2 c) {
        CaptureRecord rec = new CaptureRecord();
		rec.timestamp = System.currentTimeMillis();
		rec.event = id;
        if (c == null) {
            rec.camera = "(null)";
        } else {
            rec.camera = c.toString();
        }
        StackTraceElement[] frames = Thread.currentThread().getStackTrace();
        String[] stack = new String[frames.length];
        for (int i = 0; i < frames.length; i++) {
            stack[i] = frames[i].toString();
        }
        rec.stack = stack;

        if (records.size() > 10) {
            records.remove(0);
        }
        records.add(rec);
    }
    synchronized static private void dumpRecords() {
        for (int x = records.size() - 1; x >= 0; x--) {
            CaptureRecord rec = records.get(x);
            dateFormat.format(new Date(rec.timestamp));
            for (int i = 0; i < rec.stack.length; i++) {
            }
        }
    }

    /**
     * Returns null when no camera is obtained or the reattach fails. For example, open(h, 0) after
     * a releaseDelayed pause reattaches camera 0, while open(h, 1) closes camera 0 and obtains
     * camera 1. On the cache path, an id past the array end throws ArrayIndexOutOfBoundsException.
     */
    synchronized public CameraProxy2 open(Handler cameraHandler, int cameraId, FocusRequest mFocusRequest) {
        recordEvent(cameraId, currentCamera);
        if (opened) {
            dumpRecords();
        }
        Util.assertTrue(!opened);
        if (currentCamera != null && currentId != cameraId) {
            currentCamera.close();
            currentCamera = null;
            currentId = INVALID_CAMERA_ID;
        }
        if (currentCamera == null) {
            if (cameraInfos == null) {
                currentCamera = CameraFactory.getInstance().create(cameraHandler, cameraId, mFocusRequest);
            } else {
                if (cameraCache != null) {
                    currentCamera = cameraCache[cameraId];
                } else {
                    currentCamera = null;
                }
            }

            if (currentCamera == null) {
                return null;
            }
            currentId = cameraId;
            // 只在第一次打开camera的时候调用跟初始化相关的一些参数设置
            parameters = currentCamera.getParameters();
        } else {
            if (!currentCamera.attach(cameraHandler, mFocusRequest)) {
                return null;
            }
            currentCamera.applyParameters(parameters);
        }
        opened = true;
        handler.removeMessages(RELEASE_CAMERA);
        releaseTime = 0;
        return currentCamera;
    }
    
    private CameraHolder() {
        HandlerThread handlerThread = new HandlerThread("CameraHolder");
        handlerThread.start();
        handler = new HolderHandler(this, handlerThread.getLooper());
        if (cameraInfos != null) {
            this.cameraCount = cameraInfos.length;
            this.cameraInfo = cameraInfos;
        } else {
            this.cameraCount = CameraUtils.getCameraCount();
            this.cameraInfo = new Camera.CameraInfo[cameraCount];
            for (int i = 0; i < cameraCount; i++) {
                cameraInfo[i] = new Camera.CameraInfo();
                Camera.getCameraInfo(i, cameraInfo[i]);
            }
        }
        // Keeps the lowest index of each facing; an id stays -1 when no camera faces that way.
        for (int i = 0; i < cameraCount; i++) {
            if (backFacingId == INVALID_CAMERA_ID && cameraInfo[i].facing == Camera.CameraInfo.CAMERA_FACING_BACK)
                backFacingId = i;
            else if (frontFacingId == INVALID_CAMERA_ID && cameraInfo[i].facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
                frontFacingId = i;
        }
    }

    public static synchronized CameraHolder getInstance() {
        if (instance == null) {
            instance = new CameraHolder();
        }
        return instance;
    }

    public boolean isFrontCameraOpen() {
        return currentId == frontFacingId;
    }

    public int getBackFacingId() {
        return backFacingId;
    }
    public int getFrontFacingId() {
        return frontFacingId;
    }
    public int getNumberOfCameras() {
        return cameraCount;
    }

    /**
     * Returns the held array itself, not a copy, so callers share it.
     */
    public Camera.CameraInfo[] getCameraInfo() {
        return cameraInfo;
    }

    /**
     * If now is before releaseTime, pauses an open camera and posts RELEASE_CAMERA for the time
     * left; otherwise it releases at once.
     */
    public synchronized void releaseDelayed() {
        recordEvent(currentId, currentCamera);
        if (currentCamera == null) {
            return;
        }
        long now = System.currentTimeMillis();
        if (now < releaseTime) {
            if (opened) {
                opened = false;
                currentCamera.pause();
            }
            handler.sendEmptyMessageDelayed(RELEASE_CAMERA, releaseTime - now);
        } else {
            release();
        }
    }

    /**
     * Clearing currentId and parameters sends the next open down the create path, so parameters
     * are read again.
     */
    synchronized public void release() {
        if (currentCamera == null) {
            return;
        }
        opened = false;
        currentCamera.close();
        currentCamera = null;
        parameters = null;
        currentId = INVALID_CAMERA_ID;
    }
}
