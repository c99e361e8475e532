/*
 * Stand-in for libSsNow, the vendor's native face recognition library behind
 * com.meltavik.face.SsNow: a Robolectric shadow of its native members that the project calls, with
 * the arguments in the callers' order. Its feature is a normalised grey thumbnail of the face that
 * FaceRegions finds, not a face model, and no licence is ever granted (VendorLicence).
 */
package com.meldavik.stubs;

import android.graphics.Bitmap;

import com.meltavik.face.SsNow;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@Implements(SsNow.class)
public class ShadowSsNow {
    /** Feature length in bytes: a header, then the thumbnail. */
    public static final int FEATURE_LENGTH = 1552;
    private static final byte[] HEADER = "SsNowStubFeature".getBytes(StandardCharsets.US_ASCII);
    private static final int THUMB_WIDTH = 32;
    private static final int THUMB_HEIGHT = 48;
    /** The best Match score, for equal features. */
    private static final int MAX_SCORE = 127;
    private static final int TCY_EMPT = -4;
    private static final int TCY_NMAT = -7;

    private static final Set<Long> sHandles = new HashSet<>();
    private static long sNextHandle = 1;
    private static boolean sDatLoaded = false;

    @Implementation
    public static int MeldaVikEnter(int cmd, String appId, String dir, String uniqueId, String payTip, byte[] io) {
        return VendorLicence.enter(cmd, appId, dir, uniqueId, io);
    }

    @Implementation
    public int Version(int[] sdkVersion, int[] datVersion, short[] parts) {
        sdkVersion[0] = 1;
        datVersion[0] = 1;
        short[] version = {1, 0, 0, 1};
        System.arraycopy(version, 0, parts, 0, version.length);
        return 0;
    }

    /** Loads the dat at path; "" unloads it. */
    @Implementation
    public synchronized int LodDat(String path) {
        if (path.isEmpty()) {
            sDatLoaded = false;
            return 0;
        }
        sDatLoaded = new File(path).isFile();
        return sDatLoaded ? 1 : VendorLicence.TCY_FILE;
    }

    /** A new handle in env[0]; the feature length, or negative while no dat is loaded. */
    @Implementation
    public synchronized int Init(long[] env) {
        if (!sDatLoaded) {
            return VendorLicence.TCY_FILE;
        }
        env[0] = sNextHandle++;
        sHandles.add(env[0]);
        return FEATURE_LENGTH;
    }

    @Implementation
    public synchronized int Close(long handle) {
        return sHandles.remove(handle) ? 0 : VendorLicence.TCY_PARA;
    }

    @Implementation
    public int Minutia(byte[] feature, Bitmap bitmap, int op, long handle) {
        if (bitmap == null) {
            return VendorLicence.TCY_PARA;
        }
        return feature(feature, grey(bitmap), bitmap.getWidth(), bitmap.getHeight(), handle);
    }

    /** dim is {width, height, 0, 0} of a B, G, R image. */
    @Implementation
    public int FeatureX(byte[] feature, byte[] bgr24, int[] dim, int op, long handle) {
        if (bgr24 == null || dim == null || bgr24.length < dim[0] * dim[1] * 3) {
            return VendorLicence.TCY_PARA;
        }
        return feature(feature, FaceRegions.grey(bgr24, dim[0], dim[1], 3), dim[0], dim[1], handle);
    }

    /** 0 to 127: 127 for equal features, lower the further apart they are. */
    @Implementation
    public int Match(byte[] feature1, byte[] feature2, int config, long handle) {
        if (!hasHandle(handle)) {
            return VendorLicence.TCY_PARA;
        }
        if (!isFeature(feature1) || !isFeature(feature2)) {
            return TCY_NMAT;
        }
        long difference = 0;
        for (int i = HEADER.length; i < FEATURE_LENGTH; i++) {
            difference += Math.abs((feature1[i] & 0xff) - (feature2[i] & 0xff));
        }
        double meanDifference = (double) difference / (FEATURE_LENGTH - HEADER.length);
        return (int) Math.max(0, Math.round(MAX_SCORE - meanDifference * MAX_SCORE / 64));
    }

    /** The largest face's x, y, w, h into attr; the number of faces. */
    @Implementation
    public int Discover(int[] attr, Bitmap bitmap, int length, long handle) {
        if (!hasHandle(handle) || bitmap == null || attr == null || attr.length < 4) {
            return VendorLicence.TCY_PARA;
        }
        List<FaceRegions.Region> faces = FaceRegions.find(grey(bitmap), bitmap.getWidth(), bitmap.getHeight());
        if (!faces.isEmpty()) {
            System.arraycopy(faces.get(0).rect(), 0, attr, 0, 4);
        }
        return faces.size();
    }

    private static synchronized boolean hasHandle(long handle) {
        return sHandles.contains(handle);
    }

    private static boolean isFeature(byte[] feature) {
        if (feature == null || feature.length < FEATURE_LENGTH) {
            return false;
        }
        for (int i = 0; i < HEADER.length; i++) {
            if (feature[i] != HEADER[i]) {
                return false;
            }
        }
        return true;
    }

    private static int[] grey(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        for (int i = 0; i < pixels.length; i++) {
            int argb = pixels[i];
            pixels[i] = FaceRegions.luma(argb & 0xff, (argb >> 8) & 0xff, (argb >> 16) & 0xff);
        }
        return pixels;
    }

    /**
     * The face (the whole image where none is found) scaled to a grey thumbnail, normalised to
     * its mean and spread; the feature length, or 0 or less for a flat image or an unknown handle.
     */
    private static int feature(byte[] feature, int[] grey, int width, int height, long handle) {
        if (!hasHandle(handle) || feature == null || width <= 0 || height <= 0) {
            return VendorLicence.TCY_PARA;
        }
        if (feature.length < FEATURE_LENGTH) {
            return VendorLicence.TCY_LESS;
        }
        List<FaceRegions.Region> faces = FaceRegions.find(grey, width, height);
        int[] rect = faces.isEmpty() ? new int[]{0, 0, width, height} : faces.get(0).rect();
        double[] thumb = new double[THUMB_WIDTH * THUMB_HEIGHT];
        double sum = 0;
        for (int ty = 0; ty < THUMB_HEIGHT; ty++) {
            for (int tx = 0; tx < THUMB_WIDTH; tx++) {
                int x0 = rect[0] + tx * rect[2] / THUMB_WIDTH, x1 = Math.max(x0 + 1, rect[0] + (tx + 1) * rect[2] / THUMB_WIDTH);
                int y0 = rect[1] + ty * rect[3] / THUMB_HEIGHT, y1 = Math.max(y0 + 1, rect[1] + (ty + 1) * rect[3] / THUMB_HEIGHT);
                double cell = 0;
                for (int y = y0; y < y1; y++) {
                    for (int x = x0; x < x1; x++) {
                        cell += grey[y * width + x];
                    }
                }
                thumb[ty * THUMB_WIDTH + tx] = cell / ((x1 - x0) * (y1 - y0));
                sum += thumb[ty * THUMB_WIDTH + tx];
            }
        }
        double mean = sum / thumb.length, spread = 0;
        for (double value : thumb) {
            spread += (value - mean) * (value - mean);
        }
        spread = Math.sqrt(spread / thumb.length);
        if (spread < 1) {
            return TCY_EMPT;
        }
        System.arraycopy(HEADER, 0, feature, 0, HEADER.length);
        for (int i = 0; i < thumb.length; i++) {
            feature[HEADER.length + i] = (byte) Math.max(0, Math.min(255, Math.round(128 + (thumb[i] - mean) / spread * 40)));
        }
        return FEATURE_LENGTH;
    }
}
