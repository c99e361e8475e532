/*
 * A TextureView that ties a CameraInterface to the life of its SurfaceTexture. When a surface
 * becomes available, or onResume finds one still present, it opens the camera on a new thread. The
 * open is reported back through cameraHasOpened or cameraOpenError, and those outcomes are posted
 * to the main looper for the CameraCallback. onPause and surface destruction stop the camera.
 * isPaused makes an open that finishes after onPause release the camera instead of previewing.
 * Mirroring is applied as a view transform during measurement.
 */
package com.meldavik.camera.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.TextureView;

import com.meldavik.camera.CameraInterface;
import com.meldavik.utils.Logs;

/**
 * 相机预览控件
 */
public class CameraTextureView extends TextureView implements TextureView.SurfaceTextureListener, CameraInterface.CamOpenOverCallback {
    private static final String TAG = CameraTextureView.class.getSimpleName();
    private Context mContext;
    private SurfaceTexture mSurfaceTexture;

    private Handler mHandler;
    private boolean hasSurface;                 //保存是否存在SurfaceTexture
    private CameraInterface mCameraInterface;
    private boolean isMirror;                   //镜像,一般用于前置摄像头镜像
    private CameraCallback mCameraCallback;
    /**
     * Volatile because onPause and onResume write it while cameraHasOpened reads it, and that read
     * can happen on the thread started by initCamera.
     */
    private volatile boolean isPaused;          //onPause后正在打开的相机不再预览,onResume时清除

    private void init(Context context) {
        mContext = context;
        // Bound to the main looper so every CameraCallback result except cameraClose reaches the
        // listener on the UI thread, whichever thread reports it.
        mHandler = new Handler(mContext.getMainLooper());

        setSurfaceTextureListener(this);
        mCameraInterface = new CameraInterface();
        mCameraInterface.setContext(context.getApplicationContext());
    }

    public CameraInterface getCameraInterface() {
        return mCameraInterface;
    }

    /**
     * 获取是否镜像
     *
     * @return true表示镜像
     */
    public boolean isMirror() {
        return isMirror;
    }

    /**
     * 设置镜像翻转
     *
     * @param mirror true表示镜像
     */
    public void setMirror(boolean mirror) {
        isMirror = mirror;
        // The mirror transform is only applied in onMeasure, so without this request the new flag
        // would wait for some later layout pass.
        requestLayout();
    }

    public CameraTextureView(Context context) {
        super(context);
        init(context);
    }

    public CameraTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CameraTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int desiredWidth = 640;
        int desiredHeight = 480;

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int layout_width = 0;
        int layout_height = 0;
        // For example, an AT_MOST width of 1080 gives min(640, 1080) = 640, and UNSPECIFIED falls
        // back to 640.
        if (widthMode == MeasureSpec.EXACTLY) {
            layout_width = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            layout_width = Math.min(desiredWidth, widthSize);
        } else {
            layout_width = desiredWidth;
        }

        if (heightMode == MeasureSpec.EXACTLY) {
            layout_height = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            layout_height = Math.min(desiredWidth, widthSize) * 4 / 3;
        } else {
            layout_height = desiredHeight;
        }

        // The transform is reset on every measure, so turning mirroring off restores the identity
        // transform through setTransform(null).
        if (isMirror) {
            Matrix transform = new Matrix();
            // Scale x by -1 around the centre of the measured width, so the view flips in place
            // whatever width its parent gives it.
            transform.setScale(-1, 1, getMeasuredWidth() / 2f, 0f);
            setTransform(transform);
        } else {
            setTransform(null);
        }
    }

    public void setCameraCallback(CameraCallback cameraCallback) {
        this.mCameraCallback = cameraCallback;
    }

    public SurfaceTexture getSurfaceTexture() {
        return mSurfaceTexture;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // The surface and flag are kept so onResume can reopen the camera without waiting for a
        // new surface.
        mSurfaceTexture = surfaceTexture;
        hasSurface = true;
        initCamera(mSurfaceTexture);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i1) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // The camera is stopped before the surface goes away; returning true lets the TextureView
        // release the SurfaceTexture itself.
        mCameraInterface.doStopCamera();
        hasSurface = false;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }

    public void onResume() {
        isPaused = false;
        // Without a live surface nothing opens here; onSurfaceTextureAvailable opens the camera
        // once one arrives.
        if (hasSurface) {
            initCamera(mSurfaceTexture);
        }
    }

    public void onPause() {
        // Set before stopping, so an open that completes meanwhile sees the flag in
        // cameraHasOpened and releases the camera.
        isPaused = true;
        mCameraInterface.doStopCamera();
        Logs.i(TAG, "onPause..." + hasSurface);
        if (!hasSurface) {
        }

        // Unlike the other callbacks, cameraClose runs directly on the thread calling onPause
        // rather than being posted.
        if (null != this.mCameraCallback) {
            this.mCameraCallback.cameraClose();
        }
    }

    private void initCamera(SurfaceTexture surfaceTexture) {
        // Precondition: a surface must exist, so calling this before onSurfaceTextureAvailable
        // throws.
        if (null == surfaceTexture) {
            throw new IllegalStateException("SurfaceTexture is null");
        }
        // Skips a second open when isOpen already reports true, for example when onResume follows
        // an earlier successful open.
        if (mCameraInterface.isOpen()) {
            Logs.w(TAG, "Camera is opened！");
            return;
        }

        // Opening runs off the UI thread; doOpenCamera gets this view as its CamOpenOverCallback,
        // so completion lands in cameraHasOpened or cameraOpenError.
        new Thread(new Runnable() {
            @Override
            public void run() {
                mCameraInterface.doOpenCamera(CameraTextureView.this);
            }
        }).start();
    }

    @Override
    public void cameraHasOpened() {
        try {
            // Preview must start before cameraOpen is reported; a RuntimeException here is
            // reported as cameraPreviewError instead. A camera that finished opening after
            // onPause is released here; the lock keeps onPause's stop from falling between the
            // check and the start.
            synchronized (mCameraInterface) {
                if (isPaused) {
                    mCameraInterface.doStopCamera();
                    return;
                }
                mCameraInterface.doStartPreview(getSurfaceTexture());
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (null != mCameraCallback) {
                        mCameraCallback.cameraOpen();
                    }
                }
            });
        } catch (RuntimeException e) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (null != mCameraCallback) {
                        mCameraCallback.cameraPreviewError();
                    }
                }
            });
        }
    }

    @Override
    public void cameraOpenError(final int error) {
        // The error code is forwarded unchanged to the listener on the main thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (null != mCameraCallback) {
                    mCameraCallback.cameraOpenError(error);
                }
            }
        });
    }

    /**
     * Listener for camera state; cameraOpen, cameraOpenError and cameraPreviewError are delivered
     * through the main-looper handler.
     */
    public interface CameraCallback {
        public void cameraOpen();

        public void cameraOpenError(int error);

        public void cameraPreviewError();

        public void cameraClose();
    }
}
