/*
 * Robolectric tests for CameraTextureView's camera lifecycle and its mirror transform. A custom
 * shadow over Camera records the last camera opened and the texture its preview was given, so the
 * tests can check that the preview went to the surface the view received. Recorder counts the
 * view's callbacks, and settle idles the main looper because the callbacks arrive there while the
 * camera opens on another thread. The cases cover: open and preview on a new surface, a second
 * open being skipped, close on pause and reopen on resume, the error when no camera exists, a
 * pause that races an open, and mirroring.
 */
package com.meldavik.camera.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View.MeasureSpec;

import com.meldavik.camera.CameraInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraTextureViewTest.ShadowPreviewCamera.class)
public class CameraTextureViewTest {

    /** Robolectric's camera, which also records the texture that its preview is given. */
    @Implements(Camera.class)
    public static class ShadowPreviewCamera extends ShadowCamera {
        /**
         * These fields are static and volatile because the camera opens off the test thread and
         * the test reads them after waiting; the test that relies on sOpened clears it first.
         */
        static volatile ShadowPreviewCamera sLast;
        static volatile Camera sOpened;
        SurfaceTexture mTexture;

        @Implementation
        protected static Camera open() {
            // Delegates to Robolectric's open and keeps the result, so a test can check that this
            // exact camera ends up released.
            sOpened = ShadowCamera.open();
            return sOpened;
        }

        @Implementation
        protected void setPreviewTexture(SurfaceTexture texture) {
            // Records only the given texture and this shadow; isPreviewing and isReleased still
            // come from ShadowCamera.
            mTexture = texture;
            sLast = this;
        }
    }

    private static class Recorder implements CameraTextureView.CameraCallback {
        int opened, closed, previewErrors;
        Integer openError;

        @Override
        public void cameraOpen() {
            opened++;
        }

        @Override
        public void cameraOpenError(int error) {
            openError = error;
        }

        @Override
        public void cameraPreviewError() {
            previewErrors++;
        }

        @Override
        public void cameraClose() {
            closed++;
        }

        /** Idles the main looper until a callback has come, or a short while passes. */
        void settle(long millis) throws InterruptedException {
            long end = System.currentTimeMillis() + millis;
            // closed is left out of the count because closing is checked right after onPause
            // without waiting. Any new open, open error or preview error ends the wait early.
            int seen = opened + previewErrors + (openError == null ? 0 : 1);
            while (opened + previewErrors + (openError == null ? 0 : 1) == seen && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        }
    }

    private final CameraTextureView mView = new CameraTextureView(RuntimeEnvironment.getApplication());
    private final Recorder mRecorder = new Recorder();

    @Test
    public void previewStartsOnTheSurfaceAndStopsOnPause() throws InterruptedException {
        // Registering one CameraInfo makes Camera.getNumberOfCameras() return 1, so
        // CameraInterface takes the open branch.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        mView.setCameraCallback(mRecorder);
        SurfaceTexture texture = new SurfaceTexture(0);
        mView.onSurfaceTextureAvailable(texture, 640, 480);
        mRecorder.settle(5000);
        assertEquals(1, mRecorder.opened);
        assertTrue(mView.getCameraInterface().isOpen());
        // The preview must be on the very texture passed to onSurfaceTextureAvailable.
        assertSame(texture, ShadowPreviewCamera.sLast.mTexture);
        assertTrue(ShadowPreviewCamera.sLast.isPreviewing());

        // a second open while one is open is skipped
        mView.onResume();
        // A short wait is enough here, since the check is only that no second cameraOpen arrives.
        mRecorder.settle(300);
        assertEquals(1, mRecorder.opened);

        ShadowPreviewCamera camera = ShadowPreviewCamera.sLast;
        // Nothing is idled after onPause, so the stop, the release and the cameraClose callback
        // must all be done when it returns.
        mView.onPause();
        assertEquals(1, mRecorder.closed);
        assertFalse(mView.getCameraInterface().isOpen());
        assertTrue(camera.isReleased());

        mView.onResume();
        // Resuming after a pause opens a new camera, so opened reaches 2 and the new shadow in
        // sLast is previewing.
        mRecorder.settle(5000);
        assertEquals(2, mRecorder.opened);
        assertTrue(ShadowPreviewCamera.sLast.isPreviewing());
    }

    @Test
    public void noCameraGivesTheOpenError() throws InterruptedException {
        mView.setCameraCallback(mRecorder);
        // No CameraInfo is added, so getNumberOfCameras() is 0 and CameraInterface reports
        // CAMERA_OPEN_ERROR, which is -1.
        mView.onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 480);
        mRecorder.settle(5000);
        assertEquals(Integer.valueOf(CameraInterface.CAMERA_OPEN_ERROR), mRecorder.openError);
        assertEquals(0, mRecorder.opened);
        assertFalse(mView.getCameraInterface().isOpen());
    }

    @Test
    public void pauseWhileTheCameraOpensLeavesItReleased() throws InterruptedException {
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        // sOpened is static, so a camera left from an earlier test is cleared before waiting for
        // this one.
        ShadowPreviewCamera.sOpened = null;
        mView.setCameraCallback(mRecorder);
        // holding the camera helper's lock keeps the opening thread from opening before the pause
        synchronized (mView.getCameraInterface()) {
            // Both calls complete while the lock is held, so the pause comes before the opening
            // thread can open the camera.
            mView.onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 480);
            mView.onPause();
        }
        long end = System.currentTimeMillis() + 5000;
        // Waits up to 5 seconds for the opening thread to get past the lock and open the camera,
        // and for the view to release it.
        while ((ShadowPreviewCamera.sOpened == null || !shadowOf(ShadowPreviewCamera.sOpened).isReleased())
                && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        mRecorder.settle(100);
        assertTrue(shadowOf(ShadowPreviewCamera.sOpened).isReleased());
        assertFalse(mView.getCameraInterface().isOpen());
        // The camera opened after the pause is released without cameraOpen being reported, and the
        // pause still counts as one close.
        assertEquals(0, mRecorder.opened);
        assertEquals(1, mRecorder.closed);
    }

    @Test
    public void mirrorFlipsAboutTheCentreOfAWideView() {
        mView.setMirror(true);
        mView.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(1920, MeasureSpec.AT_MOST));
        float[] corners = {0, 0, 1080, 0};
        // The mirror maps x to width - x, so for a view 1080 wide the left edge 0 lands at 1080
        // and the right edge 1080 lands at 0.
        mView.getTransform(null).mapPoints(corners);
        assertEquals(1080, corners[0], 0.01);
        assertEquals(0, corners[2], 0.01);
    }
}
