/*
 * Stand-in for libSsLiveness, the vendor's native liveness library behind
 * com.ralvovan.facespoof.Algorithm: a Robolectric shadow of its native members that the project
 * calls, with the arguments in the callers' order. The score comes from the texture inside the
 * face (FaceRegions), not from a liveness model, and no licence is ever granted (VendorLicence).
 * As the library, it scores only once initialised: its DoInit never succeeds, so nir and
 * nirUseLandmarks answer LIC_NONE, unless a test's own call to setInitialised(true) begins behind
 * the licence. Robolectric resets no static state of a shadow that robolectric.properties lists,
 * so a test that sets it clears it in its tear-down, and it does not leak into the next test.
 */
package com.meldavik.stubs;

import android.content.Context;

import com.ralvovan.facespoof.Algorithm;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.util.List;

@Implements(Algorithm.class)
public class ShadowAlgorithm {
    /** No face in the image. */
    public static final int NO_FACE = -4;

    private static boolean sInitialised = false;

    /** Only a test calls this, to begin behind the licence, and clears it after. */
    public static void setInitialised(boolean initialised) {
        sInitialised = initialised;
    }

    @Implementation
    public static int Version(int[] major, int[] minor, short[] parts) {
        major[0] = 1;
        minor[0] = 0;
        short[] version = {1, 0, 0, 1};
        System.arraycopy(version, 0, parts, 0, version.length);
        return 0;
    }

    /** The vendor-camera check that lets a device skip the licence: a stand-in never passes it. */
    @Implementation
    public static int DoInit(String path, Context context) {
        return new File(path).isFile() ? VendorLicence.LIC_NONE : VendorLicence.TCY_FILE;
    }

    @Implementation
    public static int kCoolEnterX(int cmd, String appId, String dir, String uniqueId, String name, byte[] io) {
        return VendorLicence.enter(cmd, appId, dir, uniqueId, io);
    }

    /**
     * Liveness of the face in rect, or of the largest face found where rect is all zero:
     * score[0] from 0 to 1, feature[0..3] the face's x, y, w, h.
     */
    @Implementation
    public static int nir(byte[] image, int colorFlag, int width, int height, int[] rect, int faceCount,
                          float[] score, double[] feature) {
        if (!sInitialised) {
            score[0] = 0;
            return VendorLicence.LIC_NONE;
        }
        int[] grey = grey(image, colorFlag, width, height);
        if (grey == null || rect == null) {
            return VendorLicence.TCY_PARA;
        }
        int[] face = rect;
        if (rect[0] == 0 && rect[1] == 0 && rect[2] == 0 && rect[3] == 0) {
            List<FaceRegions.Region> found = FaceRegions.find(grey, width, height);
            face = found.isEmpty() ? null : found.get(0).rect();
        }
        return live(grey, width, height, face, score, feature);
    }

    /** As nir, for the face centred on two eye points and sized by their distance. */
    @Implementation
    public static int nirUseLandmarks(byte[] image, int colorFlag, int width, int height, int[] eyes,
                                      float[] score, double[] feature) {
        if (!sInitialised) {
            score[0] = 0;
            return VendorLicence.LIC_NONE;
        }
        int[] grey = grey(image, colorFlag, width, height);
        if (grey == null || eyes == null || eyes.length < 4) {
            return VendorLicence.TCY_PARA;
        }
        int distance = (int) Math.round(Math.hypot(eyes[2] - eyes[0], eyes[3] - eyes[1]));
        if (distance == 0) {
            return NO_FACE;
        }
        int centreX = (eyes[0] + eyes[2]) / 2, centreY = (eyes[1] + eyes[3]) / 2;
        int[] face = {centreX - distance, centreY - distance, 2 * distance, 2 * distance};
        return live(grey, width, height, face, score, feature);
    }

    private static int[] grey(byte[] image, int colorFlag, int width, int height) {
        int bytesPerPixel = colorFlag == 1 ? 1 : 3;
        if (image == null || width <= 0 || height <= 0 || image.length < width * height * bytesPerPixel) {
            return null;
        }
        return FaceRegions.grey(image, width, height, bytesPerPixel);
    }

    private static int live(int[] grey, int width, int height, int[] face, float[] score, double[] feature) {
        int[] rect = face == null ? null : FaceRegions.clamp(face, width, height);
        if (rect == null) {
            score[0] = 0;
            return NO_FACE;
        }
        score[0] = (float) FaceRegions.texture(grey, width, rect);
        for (int i = 0; i < rect.length; i++) {
            feature[i] = rect[i];
        }
        return 0;
    }
}
