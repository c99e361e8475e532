/*
 * Maps a Bitmap.Config to its bytes per pixel, with 4 for null and for any config not listed. A
 * 10x10 ALPHA_8 bitmap therefore needs 100 bytes, and an ARGB_8888 one needs 400.
 */
package com.meldavik.utils;

import android.graphics.Bitmap;

/**
 * 图片工具
 */
public class ImageTools {

    /**
     * 每个像素所占字节数
     */
    public static int getBytesPerPixel(Bitmap.Config config) {
        if (config == null) {
            return 4;
        }
        switch (config) {
            case ALPHA_8:
                return 1;
            case RGB_565:
            case ARGB_4444:
                return 2;
            case RGBA_F16:
                return 8;
            default:
                return 4;
        }
    }
}
