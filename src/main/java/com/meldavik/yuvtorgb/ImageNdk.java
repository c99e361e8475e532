package com.meldavik.yuvtorgb;

/**
 * 图片转换
 */

public class ImageNdk {
    static {
        // Unlike SsDuck, the load error is not caught. If the library is missing, this class fails
        // to initialize and every native method below is unusable.
        System.loadLibrary("yuv");
    }

    /**
     * 使用libyuv,jni实现 NV21转RGB24
     *
     * @param nv21Src      nv21图片源数据
     * @param rgb24Data    旋转、转换后的RGB24数据
     * @param hw           宽高，旋转后写回转换后的宽高
     * @param previewAngle Camera的预览角度
     * @return
     */
    public native static int nativeNV21ToRGB24(byte[] nv21Src, byte[] rgb24Data, int[] hw, int previewAngle);
    /**
     * 使用libyuv,jni特殊坐标系
     *
     * @param nv21Src      nv21图片源数据
     * @param tempData     nv21旋转后中间的数据
     * @param bgr          OpenCv BGR  绘制的位图数据
     * @param previewAngle Camera的预览角度
     * @return
     */
    public native static int nativeNV21ToBGR24(byte[] nv21Src, byte[] tempData, int[] bgr, int previewAngle);
    /**
     * 使用libyuv,jni
     *
     * @param nv21Src  nv21数组
     * @param nv12Data nv12数组
     * @param width    画面宽
     * @param height   画面高
     * @return
     */
    public native static int nativeNV21ToNV12(byte[] nv21Src, byte[] nv12Data, int width, int height);

    /**
     * 使用libyuv,jni
     *
     * @param nv21Src  nv21数组
     * @param yv12Data yv12数组
     * @param width    画面宽
     * @param height   画面高
     * @return
     */
    public native static int nativeNV21ToYV12(byte[] nv21Src, byte[] yv12Data, int width, int height);

    /**
     * 使用libyuv,jni
     *
     * @param nv21Src  nv21数组
     * @param i420Data i420数组
     * @param width    画面宽
     * @param height   画面高
     * @return
     */
    public native static int nativeNV21ToI420(byte[] nv21Src, byte[] i420Data, int width, int height);

    /**
     * Nothing in this class calls it. Any release the native side needs depends on callers
     * invoking it.
     */
    public native static void nativeUnInit();
}
