/*
 * Runs the SDK the way an app would, with Robolectric as the host. It sets a fixed custom device
 * id and starts the three SDK singletons with one app id. It then waits for their init answers,
 * runs an infrared liveness check on an NV21 frame read from disk, and prints the result. The
 * frame path, width, height and angle come from system properties given on the command line, and
 * the angle defaults to 0. The init answers are counted in mAnswers, which the wait loop polls.
 */
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.meldavik.face.api.FaceApi;
import com.meldavik.face.api.FaceConfig;
import com.meldavik.face.api.FaceLiveApi;
import com.meldavik.face.api.FaceRecognize;
import com.meldavik.face.model.FaceLiveInfo;
import com.meldavik.utils.UniqueType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/**
 * An app's use of the SDK, run on Robolectric as its host:
 * mvn -q test -Dtest=FaceSdkExample -Dframe=example/frame-128x96.nv21 -Dwidth=128 -Dheight=96 -Dangle=0
 */
@RunWith(RobolectricTestRunner.class)
public class FaceSdkExample {
    private static final String APP_ID = "example-app";
    /**
     * Counts init callbacks from all three SDKs, success and error alike; the callbacks run on the
     * main looper, which this test thread idles.
     */
    private int mAnswers = 0;

    private void answered(String sdk, String result) {
        System.out.println(sdk + " init: " + result);
        mAnswers++;
    }

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // OTHER makes the device id the custom value set on the next line, so the run does not
        // depend on the host's identifiers.
        FaceConfig.setUniqueType(UniqueType.OTHER);
        FaceConfig.setUniqueId("example-device");

        FaceApi.getInstance().init(context, APP_ID, new FaceApi.FaceCallback() {
            @Override
            public void onSuccess() {
                answered("FaceApi", "ok");
            }

            @Override
            public void onError(int code, String message) {
                answered("FaceApi", code + " " + message);
            }
        });
        FaceLiveApi.getInstance().init(context, APP_ID, new FaceLiveApi.FaceLiveCallback() {
            @Override
            public void onSuccess() {
                answered("FaceLiveApi", "ok");
            }

            @Override
            public void onError(int errorCode, String msg) {
                answered("FaceLiveApi", errorCode + " " + msg);
            }
        });
        FaceRecognize.getInstance().init(context, APP_ID, new long[1], new FaceRecognize.FaceCallback() {
            @Override
            public void onSuccess() {
                answered("FaceRecognize", "ok");
            }

            @Override
            public void onError(int code, String message) {
                answered("FaceRecognize", code + " " + message);
            }
        });
        // the answers come on the main thread
        for (int i = 0; i < 1000 && mAnswers < 3; i++) {
            // Each pass runs the tasks posted to the main looper, where the callbacks arrive. The
            // loop ends after three answers or after 1000 passes of at least 10 ms each, about 10
            // seconds.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        // NV21 holds a full Y plane plus a half-size interleaved VU plane, so the 128x96 frame
        // from the command above is 128*96*3/2 = 18432 bytes.
        byte[] nv21 = Files.readAllBytes(new File(System.getProperty("frame")).toPath());
        FaceLiveInfo live = FaceLiveApi.getInstance().nirLiveByNV21(nv21,
                Integer.parseInt(System.getProperty("width")), Integer.parseInt(System.getProperty("height")),
                Integer.parseInt(System.getProperty("angle", "0")));
        // The score array has a single element, the liveness score.
        System.out.println("liveness result: " + live.getLiveAlgRs() + " score: " + live.getScore()[0]
                + " live: " + live.isLive());
    }
}
