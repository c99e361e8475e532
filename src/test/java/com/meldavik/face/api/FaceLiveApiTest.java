/*
 * Tests FaceLiveApi's liveness calls under Robolectric, with ShadowAlgorithm in place of the
 * native library. Each frame is a dark background with one bright face rect, and the spread of its
 * noise sets the texture that ShadowAlgorithm scores. Init is refused, so tests that need a score
 * call ShadowAlgorithm.setInitialised(true) first. FaceLiveApi.getInstance() and the shadow's flag
 * are static, so tearDown puts back the threshold and the flag to keep each test from seeing
 * another's settings.
 */
package com.meldavik.face.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.meldavik.face.model.FaceInfo;
import com.meldavik.face.model.FaceLiveInfo;
import com.meldavik.stubs.ShadowAlgorithm;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FaceLiveApiTest {
    private static final int W = 320;
    private static final int H = 240;
    /**
     * Face rect as x, y, w, h, spanning 40..169 by 60..209, so it lies well inside the 320 x 240
     * frame.
     */
    private static final int[] FACE = {40, 60, 130, 150};

    private final Context mContext = RuntimeEnvironment.getApplication();
    private final FaceLiveApi mFaceLiveApi = FaceLiveApi.getInstance();

    @After
    public void tearDown() {
        // The threshold is kept on the shared instance, so a test that moves it would otherwise
        // change the next test's decisions.
        mFaceLiveApi.setLiveThreshold(0.70f);
        ShadowAlgorithm.setInitialised(false);
    }

    /**
     * Seed 7 is fixed, so two calls with the same spread give identical frames and identical
     * scores. Spread 80 gives a mean neighbour difference near 80 / 3 ≈ 26.7, a texture of about
     * 26.7 / 32 ≈ 0.83; spread 0 gives 0.
     */
    private static byte[] frameWithFace(int spread) {
        byte[] frame = TestSupport.frame(W, H);
        TestSupport.face(frame, W, FACE, spread, 7);
        return frame;
    }

    @Test
    public void initIsRefusedAndTheVersionIsSet() throws InterruptedException {
        TestSupport.setAndroidId(mContext, "a1b2c3");
        TestSupport.Callback callback = new TestSupport.Callback();
        // The answer comes through the main looper, which await idles until the callback has run.
        mFaceLiveApi.init(mContext, "app-1", callback);
        callback.await();
        assertFalse(callback.success);
        assertEquals(-19, callback.code);
        assertTrue(callback.onMainThread);
        // These four numbers are the parts that ShadowAlgorithm.Version writes.
        assertEquals("1.0.0.1", mFaceLiveApi.getVersion());
    }

    @Test
    public void texturedFaceIsLiveBehindTheLicenceAndTheThresholdMovesTheDecision() {
        // Color flag 0 makes the shadow read three bytes a pixel.
        FaceLiveInfo refused = mFaceLiveApi.nirDetectByRGB24(frameWithFace(80), 0, W, H);
        assertEquals(-19, refused.getLiveAlgRs());
        assertFalse(refused.isLive());

        ShadowAlgorithm.setInitialised(true);
        FaceLiveInfo textured = mFaceLiveApi.nirDetectByRGB24(frameWithFace(80), 0, W, H);
        assertEquals(0, textured.getLiveAlgRs());
        assertTrue(textured.isLive());
        // The face is the only region far enough from the border's brightness, so the region found
        // is exactly FACE.
        assertArrayEquals(FACE, textured.getFaceRect());
        assertFalse(mFaceLiveApi.nirDetectByRGB24(frameWithFace(0), 0, W, H).isLive());

        // The same frame then scores exactly the threshold, and a score equal to it does not count
        // as live.
        mFaceLiveApi.setLiveThreshold(textured.getScore()[0]);
        assertFalse(mFaceLiveApi.nirDetectByRGB24(frameWithFace(80), 0, W, H).isLive());
    }

    @Test
    public void nv21GivesTheRectInTheTurnedFrame() {
        ShadowAlgorithm.setInitialised(true);
        // The frame is grey, so the blue byte that TestSupport.nv21 takes as Y carries the full
        // brightness. The face stays textured.
        byte[] nv21 = TestSupport.nv21(frameWithFace(80), W, H);
        FaceLiveInfo faceLiveInfo = mFaceLiveApi.nirLiveByNV21(nv21, W, H, 270);
        // turned by 270 clockwise, x' = y and y' = W - x - w
        assertArrayEquals(new int[]{60, W - 40 - 130, 150, 130}, faceLiveInfo.getFaceRect());
        assertTrue(faceLiveInfo.isLive());
    }

    @Test
    public void livenessOfADetectedFace() throws InterruptedException {
        FaceApi faceApi = TestSupport.faceApiBehindLicence(mContext);
        ShadowAlgorithm.setInitialised(true);
        // 100 x 100 is below the 130 x 150 face, so the face is still found.
        faceApi.setDetectMinFaceSize(100, 100);
        FaceInfo faceInfo = faceApi.detectByRGB24(frameWithFace(80), W, H);

        FaceLiveInfo byRect = mFaceLiveApi.nirLive(faceInfo);
        assertTrue(byRect.isLive());
        assertArrayEquals(FACE, byRect.getFaceRect());

        FaceLiveInfo byEyes = mFaceLiveApi.nirLiveByEyes(faceInfo);
        assertTrue(byEyes.isLive());
        int[] rect = byEyes.getFaceRect();
        // The eye-based rect is a square of side twice the eye distance around the eyes' midpoint.
        // It must stay inside the face horizontally and be wider than half of it.
        assertTrue(rect[0] >= FACE[0] && rect[0] + rect[2] <= FACE[0] + FACE[2] && rect[2] > FACE[2] / 2);
    }

    @Test
    public void noInputOrNoFaceGivesAnEmptyResult() {
        assertEmpty(mFaceLiveApi.nirLive(null));
        assertEmpty(mFaceLiveApi.nirLiveByEyes(new FaceInfo()));
        assertEmpty(mFaceLiveApi.nirDetectByRGB24(null, 0, W, H));
        assertEmpty(mFaceLiveApi.nirLiveByNV21(null, W, H, 0));
        ShadowAlgorithm.setInitialised(true);
        // A blank frame has no region apart from the border, so the shadow finds no face and
        // answers a negative code.
        FaceLiveInfo faceLess = mFaceLiveApi.nirDetectByRGB24(TestSupport.frame(W, H), 0, W, H);
        assertTrue(faceLess.getLiveAlgRs() < 0);
        assertEmpty(faceLess);
    }

    /**
     * An empty result is not live, has a zero score and has an all-zero rect.
     */
    private static void assertEmpty(FaceLiveInfo faceLiveInfo) {
        assertFalse(faceLiveInfo.isLive());
        assertEquals(0f, faceLiveInfo.getScore()[0], 0f);
        assertArrayEquals(new int[4], faceLiveInfo.getFaceRect());
    }
}
