package com.meltavik.face;

import android.content.Context;
import android.graphics.Bitmap;

import com.meldavik.utils.Logs;

/**
 * Wrapper over the SsNow native library. Only MeldaVikEnter is static; every other method needs an
 * instance and, where required, an env value.
 */
public class SsNow {
    private static final String TAG = "SsNow";
    /**
     * Becomes true only after loadLibrary returns normally.
     */
    public static boolean isLoad = false;

    static {

        // A static block runs once per class load, so isLoad is always false here. If loadLibrary
        // throws, the error propagates and the class cannot be used.
        if (!isLoad) {
            Logs.w(TAG, "start load SsNow.so...");
            System.loadLibrary("SsNow");
            Logs.i(TAG, "loaded SsNow.so end.");
            isLoad = true;
        }

    }


    /**
     * Static, so it can be called without creating an SsNow instance.
     */
    public static native int MeldaVikEnter(int cmd, String extern_file,
                                          String pers_name,
                                          String pers_id_no,
                                          String pay_tip_msg,
                                          byte[] lic_bits);

    /**
     * 设置上下文
     *
     * @param ctx
     * @return
     */
    public native int SetCtx(Context ctx);

    /**
     * 获取激活码
     *
     * @param type
     * @param lic
     * @return
     */
    public native String GenAct(int type, byte[] lic);

    /**
     * 获取SDK版本号
     *
     * @param sdkver
     * @param dtver
     * @param esn
     * @return
     */
    public native int Version(int[] sdkver, int[] dtver, short[] esn);

    /**
     * 初始化
     *
     * @param env
     * @return
     */
    public native int Init(long[] env);

    /**
     * 关闭
     *
     * @param env
     * @return
     */
    public native int Close(long env);

    /**
     * 图片转模版
     *
     * @param src_img
     * @param out_fmd
     * @param lim_trys
     * @param env
     * @return
     */
    public native int Fminut(String src_img, byte[] out_fmd, int lim_trys, long env);

    /**
     * 比对
     *
     * @param in_fmd
     * @param in_fmdlib
     * @param chk_type
     * @param env
     * @return
     */
    public native int Match(byte[] in_fmd, byte[] in_fmdlib, int chk_type, long env);


    public native int Minutia(byte[] fmd, Bitmap bmp, int op, long env);


    /**
     * 读取路径下图片属性
     *
     * @param path
     * @param dims
     * @return
     */
    public native int AttrFbmp(String path, int[] dims);

    /**
     * 读取路径下图片
     *
     * @param path
     * @param rgb24
     * @param fmt
     * @return
     */
    public native int LoadFbmp(String path, byte[] rgb24, int fmt);

    /**
     * rgb24保存为图片
     *
     * @param path
     * @param rgb24
     * @param dims
     * @param quality
     * @return
     */
    public native int SaveFbmp(String path, byte[] rgb24, int[] dims, int quality);

    /**
     * 提取特征
     *
     * @param out
     * @param rgb24
     * @param dim
     * @param op
     * @param env
     * @return
     */
    public native int FeatureX(byte[] out, byte[] rgb24, int[] dim, int op, long env);

    /**
     * 指定位置进行特征提取
     *
     * @param yv12
     * @param grid
     * @param out
     * @param enc2
     * @param op2
     * @param env
     * @return
     */
    public native int FeatureXWithRect(byte[] yv12, int[] grid, byte[] out, int[] enc2, int op2, long env);

    /**
     * 检测
     *
     * @param grid
     * @param in
     * @param dim
     * @param op
     * @param env
     * @return
     */
    public native int DetectX(int[] grid, byte[] in, int[] dim, int op, long env);

    /**
     * 加载路径下数据库
     *
     * @param path
     * @return
     */
    public native int LodDat(String path);


    public native int Discover(int[] grid, Bitmap bmp, int len, long env);

    /**
     * Same signature as in SsDuck, but JNI binds it to this class's own native symbol in the SsNow
     * library.
     */
    public native int YuvToRgb(byte[] yuvBits, int lx, int ly, byte[] rgbBits);

    /**
     * Bound per class by JNI, like YuvToRgb; it is independent of SsDuck.DoRotate.
     */
    public native int DoRotate(byte[] imageData, int[] imageParam, int angle);

    /**
     * 发现
     *
     * @param grid
     * @param yuv
     * @param lx
     * @param ly
     * @param opLen
     * @param env
     * @return
     */
    public native int DiscoverX(int[] grid, byte[] yuv, int lx, int ly, int opLen, long env);

    public native int Transform(int[] in, int lx, int ly, int color, int[] out);

    public native int RgbToJpg(byte[] bits, int dCx, int dCy, byte[] jpgBuf, int nFmt, int nQty);


}
