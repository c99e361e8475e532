/*
 * Tests FaceRecognize: init and its parameter checks, feature extraction from BGR bytes and
 * Bitmaps as text and as bytes, feature comparison, face attributes, and the handle life cycle of
 * TESO_Init and deInit. setUp runs an app-style init, which is refused, and then clears answered.
 * A later TESO_Init answers that same callback, so a test can await it again. tearDown releases
 * every handle still listed by getMultithreadValue, because the instance is shared between tests.
 */
package com.meldavik.face.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.graphics.Bitmap;

import com.meldavik.face.api.interfaces.FaceInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FaceRecognizeTest {
    private static final int W = 320;
    private static final int H = 240;
    private static final int[] FACE = {40, 50, 120, 160};

    private final Context mContext = RuntimeEnvironment.getApplication();
    private final FaceRecognize mFaceRecognize = FaceRecognize.getInstance();
    private final TestSupport.Callback mCallback = new TestSupport.Callback();

    @Before
    public void setUp() throws InterruptedException {
        TestSupport.setAndroidId(mContext, "a1b2c3");
        mFaceRecognize.init(mContext, "app-1", new long[2], mCallback);
        mCallback.await();
        // Without this reset, a later await would return at once with the refusal from setUp.
        mCallback.answered = false;
    }

    @After
    public void tearDown() {
        for (long handle : mFaceRecognize.getMultithreadValue()) {
            mFaceRecognize.deInit(handle);
        }
        // Puts back the dat path under which TESO_Init succeeds at the end of
        // afterTheLastDeInitInitIsNeededAgain.
        mFaceRecognize.setFaceDatPath("");
    }

    /** The face of seed, moved by dx and made brighter by lift: another picture of it. */
    private static byte[] picture(long seed, int dx, int lift) {
        // Example: picture(1, 60, 25) draws the seed-1 face at x 100..219, inside the 320-wide
        // frame. Its bytes rise from 150..229 to 175..254, so no value passes 255.
        byte[] frame = TestSupport.frame(W, H);
        int[] rect = {FACE[0] + dx, FACE[1], FACE[2], FACE[3]};
        TestSupport.face(frame, W, rect, 80, seed);
        for (int y = rect[1]; y < rect[1] + rect[3]; y++) {
            for (int x = rect[0]; x < rect[0] + rect[2]; x++) {
                for (int c = 0; c < 3; c++) {
                    frame[(y * W + x) * 3 + c] += lift;
                }
            }
        }
        return frame;
    }

    /**
     * A FaceException message begins with its code and a space, as "-3 ...". A call that throws
     * nothing fails the test.
     */
    private static void assertThrowsCode(int code, ThrowingCall call) {
        try {
            call.run();
            fail("no FaceException " + code);
        } catch (FaceInterface.FaceException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith(code + " "));
        }
    }

    /**
     * Lets the anonymous classes below pass a call that throws FaceException.
     */
    private interface ThrowingCall {
        void run() throws FaceInterface.FaceException;
    }

    @Test
    public void initIsRefusedAndItsParametersAreChecked() throws InterruptedException {
        // The init in setUp was refused.
        assertFalse(mCallback.success);
        TestSupport.Callback refused = new TestSupport.Callback();
        // The refused init answers -19 on the main thread.
        mFaceRecognize.init(mContext, "app-1", new long[1], refused);
        assertEquals(-19, refused.await().code);
        assertTrue(refused.onMainThread);

        TestSupport.Callback noContext = new TestSupport.Callback();
        // A null context or a null handle array is refused with -3, and an empty app id with -4.
        mFaceRecognize.init(null, "app-1", new long[1], noContext);
        assertEquals(-3, noContext.await().code);
        TestSupport.Callback noHandles = new TestSupport.Callback();
        mFaceRecognize.init(mContext, "app-1", null, noHandles);
        assertEquals(-3, noHandles.await().code);
        TestSupport.Callback noAppId = new TestSupport.Callback();
        mFaceRecognize.init(mContext, "", new long[1], noAppId);
        assertEquals(-4, noAppId.await().code);

        // behind the licence, more handles than the maximum
        noAppId.answered = false;
        // TESO_Init answers the callback last passed to init, here noAppId. Three handles is more
        // than it accepts, so it answers -1 and the instance stays uninitialised.
        mFaceRecognize.TESO_Init(mContext, new long[3]);
        assertEquals(-1, noAppId.await().code);
        assertFalse(mFaceRecognize.isInitOk());
    }

    @Test
    public void featuresOfOneFaceCompareHigherThanOfAnother() throws Exception {
        long[] handles = new long[2];
        mFaceRecognize.TESO_Init(mContext, handles);
        assertTrue(mCallback.await().success);
        // Each handle slot is filled with a distinct non-zero value. The test uses the second
        // handle, so it does not depend on slot 0.
        assertTrue(handles[0] != 0 && handles[1] != 0 && handles[0] != handles[1]);
        long handle = handles[1];

        String face = mFaceRecognize.getFaceFeatureByBitmap(TestSupport.bitmap(picture(1, 0, 0), W, H), handle);
        String samePerson = mFaceRecognize.getFaceFeatureByRGB(picture(1, 60, 25), W, H, handle);
        String otherPerson = mFaceRecognize.getFaceFeatureByRGB(picture(2, 0, 0), W, H, handle);
        int same = mFaceRecognize.compareFeature(face, samePerson, handle);
        int other = mFaceRecognize.compareFeature(face, otherPerson, handle);
        // The same seed, moved by 60 pixels and brightened by 25, must still compare higher than a
        // different seed.
        assertTrue(same + " > " + other, same > other);
        assertTrue(same <= 100 && other >= 0);
        // A feature compared with itself scores the maximum, 100.
        assertEquals(100, mFaceRecognize.compareFeature(face, face, handle));

        // The byte features must keep the same order, with the Bitmap and RGB inputs swapped from
        // the text case.
        byte[] faceBin = mFaceRecognize.getFaceFeatureBinByRGB(picture(1, 0, 0), W, H, handle);
        byte[] samePersonBin = mFaceRecognize.getFaceFeatureBinByBitmap(TestSupport.bitmap(picture(1, 60, 25), W, H), handle);
        byte[] otherPersonBin = mFaceRecognize.getFaceFeatureBinByRGB(picture(2, 0, 0), W, H, handle);
        assertTrue(mFaceRecognize.compareFeature(faceBin, samePersonBin, handle)
                > mFaceRecognize.compareFeature(faceBin, otherPersonBin, handle));

        int[] attr = new int[4];
        assertEquals(0, mFaceRecognize.TESO_GetFaceAttr(mContext, attr, TestSupport.bitmap(picture(1, 60, 0), W, H), handle));
        // TESO_GetFaceAttr returns 0 and fills attr with the face rect of the moved picture, {100,
        // 50, 120, 160}.
        assertArrayEquals(new int[]{FACE[0] + 60, FACE[1], FACE[2], FACE[3]}, attr);
    }

    @Test
    public void badInputIsRefused() throws Exception {
        final long[] handles = new long[1];
        mFaceRecognize.TESO_Init(mContext, handles);
        assertThrowsCode(-3, new ThrowingCall() {
            @Override
            public void run() throws FaceInterface.FaceException {
                // Ten bytes are far short of a 320 x 240 x 3 frame, so the call throws -3.
                mFaceRecognize.getFaceFeatureBinByRGB(new byte[10], W, H, handles[0]);
            }
        });
        assertThrowsCode(-3, new ThrowingCall() {
            @Override
            public void run() throws FaceInterface.FaceException {
                // A handle that TESO_Init never gave out also throws -3.
                mFaceRecognize.getFaceFeatureByBitmap(TestSupport.bitmap(picture(1, 0, 0), W, H), handles[0] + 100);
            }
        });
        // Features that cannot be read make compareFeature return -7 rather than throw.
        assertEquals(-7, mFaceRecognize.compareFeature("AAAA", "AAAA", handles[0]));
        assertEquals(-7, mFaceRecognize.compareFeature(null, new byte[1552], handles[0]));
        // a blank picture has nothing to take a feature from
        assertEquals(null, mFaceRecognize.getFaceFeatureByRGB(TestSupport.frame(W, H), W, H, handles[0]));
    }

    @Test
    public void afterTheLastDeInitInitIsNeededAgain() throws Exception {
        final long[] handles = new long[2];
        mFaceRecognize.TESO_Init(mContext, handles);
        // The instance stays initialised while any handle is left, and is uninitialised only after
        // the last deInit.
        mFaceRecognize.deInit(handles[0]);
        assertTrue(mFaceRecognize.isInitOk());
        mFaceRecognize.deInit(handles[1]);
        assertFalse(mFaceRecognize.isInitOk());
        assertThrowsCode(-31, new ThrowingCall() {
            @Override
            public void run() throws FaceInterface.FaceException {
                // After the last deInit, feature calls throw -31 even with a handle that was valid
                // before.
                mFaceRecognize.getFaceFeatureBinByRGB(picture(1, 0, 0), W, H, handles[1]);
            }
        });

        mCallback.answered = false;
        // A dat path that names no file makes TESO_Init answer -3.
        mFaceRecognize.setFaceDatPath(mContext.getFilesDir() + "/missing/Now.dat");
        mFaceRecognize.TESO_Init(mContext, handles);
        assertEquals(-3, mCallback.await().code);

        mFaceRecognize.setFaceDatPath("");
        // The same handle array is used again, and extraction works once TESO_Init has succeeded.
        mFaceRecognize.TESO_Init(mContext, handles);
        assertNotEquals(null, mFaceRecognize.getFaceFeatureBinByRGB(picture(1, 0, 0), W, H, handles[0]));
    }
}
