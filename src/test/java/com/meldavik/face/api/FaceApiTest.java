/*
 * Robolectric tests for the FaceApi singleton, run on synthetic frames from TestSupport: a 400x300
 * RGB24 frame with a small face and a large face drawn at known rectangles. They check init
 * failures and the device file that init writes, detection order and limits, NV21 rotation, the
 * crop and JPEG helpers, and empty results for null input or a cleared init flag. Detection tests
 * first go through TestSupport.faceApiBehindLicence. They then reset the face limit to two and the
 * minimum size to 100x100, because the singleton keeps its settings between tests.
 */
package com.meldavik.face.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.meldavik.face.model.Face;
import com.meldavik.face.model.FaceInfo;
import com.meldavik.utils.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FaceApiTest {
    private static final int W = 400;
    private static final int H = 300;
    /**
     * Rectangles are x, y, w, h. SMALL is 130 wide and 170 tall and LARGE is 170 by 200, so LARGE
     * is the wider face and passes a 150x150 minimum that SMALL fails.
     */
    private static final int[] SMALL = {30, 40, 130, 170};
    private static final int[] LARGE = {200, 60, 170, 200};

    private final Context mContext = RuntimeEnvironment.getApplication();
    private final FaceApi mFaceApi = FaceApi.getInstance();

    @Before
    public void setUp() {
        // This Android ID becomes part of the device file name checked in the first test.
        TestSupport.setAndroidId(mContext, "a1b2c3");
    }

    private void initBehindLicence() throws InterruptedException {
        TestSupport.faceApiBehindLicence(mContext);
        mFaceApi.setDetectMaxFaceNum(2);
        mFaceApi.setDetectMinFaceSize(100, 100);
    }

    private static byte[] twoFaces() {
        byte[] frame = TestSupport.frame(W, H);
        TestSupport.face(frame, W, SMALL, 80, 1);
        TestSupport.face(frame, W, LARGE, 80, 2);
        return frame;
    }

    @Test
    public void initIsRefusedOnTheMainThreadAndWritesTheDeviceInfo() throws InterruptedException {
        TestSupport.Callback callback = new TestSupport.Callback();
        mFaceApi.init(mContext, "app-1", callback);
        // await blocks until the callback fires. The test expects -19, delivered on the main
        // thread, and init left unfinished.
        callback.await();
        assertFalse(callback.success);
        assertEquals(-19, callback.code);
        assertTrue(callback.onMainThread);
        assertFalse(mFaceApi.isInitOk());
        // The device file is named after the Android ID set in setUp and must exist with content
        // even though init failed.
        StringBuilder deviceInfo = FileUtils.readFile(FaceApi.FACE_DIR + File.separator + "MeldaVik_Face_Device_a1b2c3.dat", "utf8");
        assertNotNull(deviceInfo);
        assertTrue(deviceInfo.length() > 0);
    }

    @Test
    public void initWithoutAppIdGivesTheLicenceFileError() throws InterruptedException {
        TestSupport.Callback callback = new TestSupport.Callback();
        // A null app id is answered through the callback with -188 and the licence-mismatch
        // message rather than with an exception.
        mFaceApi.init(mContext, null, callback);
        callback.await();
        assertEquals(-188, callback.code);
        assertEquals("授权失败，授权文件不匹配", callback.message);
    }

    @Test
    public void detectsEachFaceWidestFirst() throws InterruptedException {
        initBehindLicence();
        FaceInfo faceInfo = mFaceApi.detectByRGB24(twoFaces(), W, H);
        assertTrue(faceInfo.isHasFaces());
        assertEquals(2, faceInfo.getFaceList().size());
        // Faces come back widest first: LARGE (170 wide) before SMALL (130).
        Face widest = faceInfo.getFaceList().get(0);
        assertArrayEquals(LARGE, widest.getFaceRect());
        assertArrayEquals(SMALL, faceInfo.getFaceList().get(1).getFaceRect());
        int[] eyes = widest.getEyePoints();
        // Both eye x values must lie inside the box, 200 to 370, and the first eye's y must be
        // above the box's middle, 60 + 200/2 = 160.
        assertTrue(eyes[0] > LARGE[0] && eyes[2] < LARGE[0] + LARGE[2] && eyes[1] < LARGE[1] + LARGE[3] / 2);
        // 68 landmarks stored as x,y pairs give 136 values.
        assertEquals(136, widest.getFacePoints().length);
        assertTrue(widest.getConfidence() > 0);

        // video mode keeps a face's id while it stays in place; hackDetect gives its texture
        FaceInfo first = mFaceApi.trackByRGB24(twoFaces(), W, H, true);
        FaceInfo second = mFaceApi.trackByRGB24(twoFaces(), W, H, true);
        // Two tracking calls on the same frame must give the first face the same id.
        assertEquals(first.getFaceList().get(0).getFaceId(), second.getFaceList().get(0).getFaceId());
        assertTrue(second.getFaceList().get(0).getHackScore() > 0);
    }

    @Test
    public void faceLimitAndMinimumSizeHold() throws InterruptedException {
        initBehindLicence();
        // With a limit of one face, only the widest, LARGE, is kept.
        mFaceApi.setDetectMaxFaceNum(1);
        FaceInfo oneFace = mFaceApi.detectByRGB24(twoFaces(), W, H);
        assertEquals(1, oneFace.getFaceList().size());
        assertArrayEquals(LARGE, oneFace.getFaceList().get(0).getFaceRect());

        mFaceApi.setDetectMaxFaceNum(2);
        // SMALL's width of 130 is under 150, so only LARGE (170x200) remains.
        mFaceApi.setDetectMinFaceSize(150, 150);
        FaceInfo bigFaces = mFaceApi.detectByRGB24(twoFaces(), W, H);
        assertEquals(1, bigFaces.getFaceList().size());
        assertArrayEquals(LARGE, bigFaces.getFaceList().get(0).getFaceRect());

        // LARGE's width of 170 is under 200, so no face is left.
        mFaceApi.setDetectMinFaceSize(200, 250);
        assertFalse(mFaceApi.detectByRGB24(twoFaces(), W, H).isHasFaces());
    }

    @Test
    public void nv21TurnedBy90SwapsWidthAndHeight() throws InterruptedException {
        initBehindLicence();
        byte[] frame = TestSupport.frame(320, 240);
        TestSupport.face(frame, 320, new int[]{40, 60, 130, 150}, 80, 3);
        FaceInfo faceInfo = mFaceApi.detectByNV21(TestSupport.nv21(frame, 320, 240), 320, 240, 90);
        assertEquals(240, faceInfo.getWidth());
        assertEquals(320, faceInfo.getHeight());
        // A 90-degree turn swaps width and height and maps a box x, y, w, h to H - y - h, x, h, w.
        // Here that is 240 - 60 - 150 = 30, then 40, 150, 130.
        assertArrayEquals(new int[]{240 - 60 - 150, 40, 150, 130}, faceInfo.getFaceList().get(0).getFaceRect());
    }

    @Test
    public void imageHelpersCropAndRoundTripJpeg() throws InterruptedException {
        initBehindLicence();
        byte[] frame = twoFaces();
        // The box starts at 350, 270 and runs past the 400x300 frame. The crop is clipped to 50x30
        // pixels, 4500 bytes, and ends at the frame's bottom-right pixel.
        int[] rect = {W - 50, H - 30, 100, 100};
        byte[] crop = mFaceApi.cropRgb24(frame, W, H, rect);
        assertEquals(50 * 30 * 3, crop.length);
        assertEquals(frame[((H - 1) * W + W - 1) * 3], crop[crop.length - 1]);

        byte[] jpg = mFaceApi.rgb24ToJpg(frame, W, H, 0, 95);
        // 0xFF 0xD8 is the JPEG start-of-image marker.
        assertEquals((byte) 0xFF, jpg[0]);
        assertEquals((byte) 0xD8, jpg[1]);
        byte[] decoded = mFaceApi.jpgToRgb24(jpg, W, H);
        assertEquals(frame.length, decoded.length);
        long difference = 0;
        for (int i = 0; i < frame.length; i++) {
            difference += Math.abs((frame[i] & 0xff) - (decoded[i] & 0xff));
        }
        // JPEG is lossy, so the decoded bytes only need a mean absolute difference below 10 per
        // byte.
        assertTrue("mean difference " + difference / frame.length, difference / frame.length < 10);
    }

    @Test
    public void nullInputOrNoInitGiveAnEmptyFaceInfo() throws InterruptedException {
        initBehindLicence();
        assertFalse(mFaceApi.detectByRGB24(null, W, H).isHasFaces());
        assertTrue(mFaceApi.detectByNV21(null, W, H, 0).getFaceList().isEmpty());
        // A frame with no face drawn gives no faces.
        assertFalse(mFaceApi.detectByRGB24(TestSupport.frame(W, H), W, H).isHasFaces());
        // Clearing the private isInitOk flag by reflection makes detection return an empty list,
        // as before init.
        ReflectionHelpers.setField(mFaceApi, "isInitOk", false);
        assertTrue(mFaceApi.detectByRGB24(twoFaces(), W, H).getFaceList().isEmpty());
    }
}
