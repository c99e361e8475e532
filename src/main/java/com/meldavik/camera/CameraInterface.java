/*
 * Owns at most one android.hardware.Camera at a time. doOpenCamera opens the default camera and
 * reports the outcome through CamOpenOverCallback, doStartPreview points the preview at a
 * SurfaceTexture, and doStopCamera stops and releases it. mCamera is the shared state, and every
 * access to it locks this instance, so a caller holding that lock delays an open. doOpenCamera
 * must succeed before doStartPreview, which throws otherwise.
 */
package com.meldavik.camera;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import com.meldavik.utils.Logs;

import java.io.IOException;

/**
 * 相机操作
 */
public class CameraInterface {
    private static final String TAG = CameraInterface.class.getSimpleName();
    /**
     * 没有可用的相机或相机打开失败.
     */
    public static final int CAMERA_OPEN_ERROR = -1;

    private Context mContext;
    private Camera mCamera;

    public void setContext(Context context) {
        mContext = context;
    }

    public synchronized boolean isOpen() {
        return mCamera != null;
    }

    /**
     * 打开默认相机，结果通过回调返回；设备没有相机或相机被占用时返回 CAMERA_OPEN_ERROR
     */
    public void doOpenCamera(CamOpenOverCallback callback) {
        synchronized (this) {
            try {
                // Camera.open() is tried only when at least one camera exists; an open that throws
                // leaves mCamera null, so the error branch below is taken.
                mCamera = Camera.getNumberOfCameras() > 0 ? Camera.open() : null;
            } catch (RuntimeException e) {
                Logs.e(TAG, "open camera failed", e);
                mCamera = null;
            }
        }
        // The callback runs outside the synchronized block, on the thread that called
        // doOpenCamera.
        if (isOpen()) {
            callback.cameraHasOpened();
        } else {
            callback.cameraOpenError(CAMERA_OPEN_ERROR);
        }
    }

    /**
     * 在 SurfaceTexture 上开始预览
     *
     * @throws RuntimeException 相机未打开或预览失败
     */
    public synchronized void doStartPreview(SurfaceTexture surfaceTexture) {
        if (mCamera == null) {
            throw new IllegalStateException("Camera is not open");
        }
        try {
            mCamera.setPreviewTexture(surfaceTexture);
        } catch (IOException e) {
            // The checked IOException is rethrown unchecked, as the method's documented
            // RuntimeException.
            throw new RuntimeException(e);
        }
        mCamera.startPreview();
    }

    public synchronized void doStopCamera() {
        if (mCamera != null) {
            mCamera.stopPreview();
            // Releasing frees the device, and nulling the field makes isOpen false so a later
            // doOpenCamera starts over; with nothing open this method does nothing.
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * 相机打开结果回调
     */
    public interface CamOpenOverCallback {
        void cameraHasOpened();

        void cameraOpenError(int error);
    }
}
