package com.meldavik.face.api;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.Settings;

import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Random;

/**
 * Frames with faces for the stand-ins in stubs/, and a callback that the SDK's inits answer.
 */
public class TestSupport {
    static final int BACKGROUND = 20;

    /** A dark w x h frame, three bytes (B, G, R) a pixel. */
    static byte[] frame(int w, int h) {
        byte[] bgr = new byte[w * h * 3];
        Arrays.fill(bgr, (byte) BACKGROUND);
        return bgr;
    }

    /** A bright face: grey 150 plus noise up to spread, drawn from seed; spread 0 gives a flat one. */
    static void face(byte[] bgr, int w, int[] rect, int spread, long seed) {
        Random random = new Random(seed);
        for (int y = rect[1]; y < rect[1] + rect[3]; y++) {
            for (int x = rect[0]; x < rect[0] + rect[2]; x++) {
                byte grey = (byte) (150 + (spread == 0 ? 0 : random.nextInt(spread)));
                int p = (y * w + x) * 3;
                bgr[p] = grey;
                bgr[p + 1] = grey;
                bgr[p + 2] = grey;
            }
        }
    }

    /** A grey B, G, R frame as NV21: its brightness as Y, neutral colour. */
    static byte[] nv21(byte[] bgr, int w, int h) {
        byte[] nv21 = new byte[w * h * 3 / 2];
        Arrays.fill(nv21, w * h, nv21.length, (byte) 128);
        for (int i = 0; i < w * h; i++) {
            nv21[i] = bgr[i * 3];
        }
        return nv21;
    }

    static Bitmap bitmap(byte[] bgr, int w, int h) {
        int[] pixels = new int[w * h];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = 0xff000000 | (bgr[i * 3 + 2] & 0xff) << 16 | (bgr[i * 3 + 1] & 0xff) << 8 | (bgr[i * 3] & 0xff);
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }

    static void setAndroidId(Context context, String androidId) {
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
    }

    /** Inits FaceApi as an app does; it is refused, so the test sets the init flag itself. */
    static FaceApi faceApiBehindLicence(Context context) throws InterruptedException {
        FaceApi faceApi = FaceApi.getInstance();
        setAndroidId(context, "a1b2c3");
        Callback callback = new Callback();
        faceApi.init(context, "app-1", callback);
        callback.await();
        ReflectionHelpers.setField(faceApi, "isInitOk", true);
        return faceApi;
    }

    /** Records the answer of an init, and whether it came on the main thread. */
    static class Callback implements FaceApi.FaceCallback, FaceLiveApi.FaceLiveCallback, FaceRecognize.FaceCallback {
        volatile boolean answered;
        volatile boolean success;
        volatile boolean onMainThread;
        volatile int code;
        volatile String message;

        @Override
        public void onSuccess() {
            success = true;
            answer();
        }

        @Override
        public void onError(int code, String message) {
            this.code = code;
            this.message = message;
            answer();
        }

        private void answer() {
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
            answered = true;
        }

        /** Idles the main looper until the answer comes. */
        Callback await() throws InterruptedException {
            long end = System.currentTimeMillis() + 10000;
            while (!answered && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertTrue("no answer", answered);
            return this;
        }
    }
}
