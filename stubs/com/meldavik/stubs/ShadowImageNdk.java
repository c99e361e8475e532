/*
 * Stand-in for libyuv behind com.meldavik.yuvtorgb.ImageNdk: a Robolectric shadow of the one native
 * member that the project calls, with the arguments in the callers' order.
 */
package com.meldavik.stubs;

import com.meldavik.yuvtorgb.ImageNdk;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ImageNdk.class)
public class ShadowImageNdk {

    /**
     * NV21 of hw[0] x hw[1] to three bytes a pixel in B, G, R order, turned clockwise by angle
     * (0, 90, 180 or 270); the turned width and height are written back into hw.
     */
    @Implementation
    public static int nativeNV21ToRGB24(byte[] nv21, byte[] bgr24, int[] hw, int angle) {
        int w = hw[0], h = hw[1];
        if (nv21 == null || bgr24 == null || nv21.length < w * h * 3 / 2 || bgr24.length < w * h * 3
                || angle % 90 != 0 || angle < 0 || angle > 270) {
            return VendorLicence.TCY_PARA;
        }
        boolean swap = angle == 90 || angle == 270;
        int outW = swap ? h : w;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int luma = nv21[y * w + x] & 0xff;
                int uv = w * h + (y / 2) * w + (x / 2) * 2;
                int v = (nv21[uv] & 0xff) - 128, u = (nv21[uv + 1] & 0xff) - 128;
                int outX = x, outY = y;
                if (angle == 90) {
                    outX = h - 1 - y;
                    outY = x;
                } else if (angle == 180) {
                    outX = w - 1 - x;
                    outY = h - 1 - y;
                } else if (angle == 270) {
                    outX = y;
                    outY = w - 1 - x;
                }
                int out = (outY * outW + outX) * 3;
                bgr24[out] = clamp(luma + 1.772 * u);
                bgr24[out + 1] = clamp(luma - 0.344 * u - 0.714 * v);
                bgr24[out + 2] = clamp(luma + 1.402 * v);
            }
        }
        hw[0] = outW;
        hw[1] = swap ? w : h;
        return 0;
    }

    private static byte clamp(double value) {
        return (byte) Math.max(0, Math.min(255, Math.round(value)));
    }
}
