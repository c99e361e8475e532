/*
 * Tests Utils' file output to external storage, and its fps counter, which reports the rate of
 * recent calls.
 */
package com.meldavik.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void filesAreWrittenToExternalStorage() throws Exception {
        byte[] bytes = {1, 2, 3, 0, 4};
        Utils.createFileWithByte("frame.raw", bytes);
        // createFileWithByte writes under the iris directory, and the bytes must come back
        // unchanged, the zero byte included.
        File file = new File(Environment.getExternalStorageDirectory(), "iris/frame.raw");
        assertArrayEquals(bytes, Files.readAllBytes(file.toPath()));

        // The buffer has the size of a 1920 x 1080 frame at 1.5 bytes a pixel. It is saved as one
        // PNG named Image_… in the Iris directory.
        Utils.saveForDev(new byte[1920 * 1080 * 3 / 2]);
        String[] saved = new File(Environment.getExternalStorageDirectory(), "Iris").list();
        assertEquals(1, saved.length);
        assertTrue(saved[0], saved[0].startsWith("Image_") && saved[0].endsWith(".png"));
    }

    @Test
    public void fpsGivesTheRateOfRecentCalls() throws InterruptedException {
        Utils.fps();
        // Calls about 20 ms apart give roughly 50 per second. The wide bounds leave room for
        // sleeps that run long.
        for (int i = 0; i < 5; i++) {
            Thread.sleep(20);
            Utils.fps();
        }
        // The rate text may use a comma as its decimal separator, so the comma is replaced before
        // parsing.
        double fps = Double.parseDouble(Utils.fps().replace(',', '.'));
        assertTrue("fps " + fps, fps > 5 && fps < 1000);
    }
}
