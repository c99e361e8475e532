/*
 * Wraps a native liveness library: a static initializer loads the library once, and getInstance
 * lazily builds one shared instance whose constructor runs init. init reads the native version and
 * stores it in shared preferences, copies the Liveness.dat asset into the app's external face
 * path, then passes that path to DoInit and caches the result. The static native conversion and
 * detection methods can be called without an instance.
 */
package com.ralvovan.facespoof;

import android.content.Context;
import android.util.Log;

import com.meldavik.utils.FileUtils;
import com.meldavik.utils.Logs;
import com.meldavik.utils.SharedPreferenceUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Algorithm {

    private static final String TAG = Algorithm.class.getSimpleName();

    private Context mContext;
    private String VERSION_CODE= "version_code";
    private String VERSION = "ssliveness_version";
    private String DAT_NAME = "Liveness.dat";
    private static Algorithm sInstance = null;
    /**
     * Set true after the load attempt whether or not the library loaded, so it records that
     * loading was tried.
     */
    private static boolean isLoaded = false;
    private boolean isOk = false;

    /**
     * Builds an instance with no context and without running init.
     */
    public Algorithm() {
    }

    public Algorithm(Context context) {
        // The context must be stored before init, which uses it for the asset and the output path.
        this.mContext = context;
        init();
    }

    /*单例模式*/
    public static Algorithm getInstance(Context context) {
        // Only the first context passed is kept; later calls return the existing instance whatever
        // context they pass.
        if (sInstance == null) {
            sInstance = new Algorithm(context);
        }

        return sInstance;
    }

    public boolean isOk() {
        return isOk;
    }

    /**
     * The caller allocates the out arrays: one int each for major and minor, and four shorts for
     * the version parts.
     */
    public static native int Version(int[] iMajor, int[] iMinor, short[] szVersion);

    public static native int RgbFromYuv420SP(byte[] yuv420sp, byte[] bgr, int width, int height);

    public static native int Rgb2Jpg(byte[] bgr, byte[] jpg, int width, int height, int quality);

    public static native int nir(byte[] nir, int colorFlag, int width, int height,
                                  int[] nFaces, int nFaceCount, float[] pResultData, double[] result);

    public static native int nirUseLandmarks(byte[] nir, int colorFlag, int width, int height,
                                              int[] eyePoints, float[] score, double[] result);

    public static native int colorSimple(byte[] rgb, int width, int height,
                                          int[] rects, int[] pts5, double[] result);

    public static native int colorNormal(byte[] rgb, int width, int height,
                                          int[] rects, float[] pts5, double[] result);

    public static native int DoInit(String path, Context context);

    public static native int DoUnInit();

    public static native int kCoolEnterX(int ep, String startTime, String endTime, String dstPath, String name, byte[] keyout);

    static {
        /*加载动态库*/
        if (isLoaded == false) {
            try {
                Logs.i(TAG, "start load libSsLiveness.so...");
                // A load failure is logged and swallowed, so class loading still succeeds and a
                // later native call fails when it is made.
                System.loadLibrary("SsLiveness");
                Logs.i(TAG, "end load libSsLiveness.so...");
            } catch (UnsatisfiedLinkError e) {
                Logs.e(TAG, "libSsLiveness.so has bad ELF magic");
            } catch (Exception e) {
                Logs.e(TAG, "libSsLiveness.so loadLibrary failed");
            }
            isLoaded = true;
        }
    }

    /**
     * Integer.MAX_VALUE marks that no init has run yet; any nonzero value, including a failed
     * DoInit, lets the next init call retry.
     */
    private int initResult = Integer.MAX_VALUE;

    public synchronized int init() {
        // Only 0 counts as success; if DoInit first returns -1, a second call repeats the version
        // read, the copy and DoInit.
        if( initResult == 0 ){
            Logs.i(TAG, "has init successed, use previous init result " + initResult);
            return initResult;
        }
        int[] iMajor = new int[1];
        int[] iMinor = new int[1];
        short[] szVersion = new short[4];
        Version(iMajor, iMinor, szVersion);
        // 显示当前算法版本号
        String version = szVersion[0] + "." + szVersion[1] + "." + szVersion[2] + "." + szVersion[3];
        // The preference is written only when the version differs from the stored value.
        if (!version.equals(SharedPreferenceUtil.getInstance().getString(VERSION))) {
            SharedPreferenceUtil.getInstance().saveString(VERSION, version);
        }
        //copy assets string文件到app本地目录
        String dat = FileUtils.getAppExternalEcFacePath(mContext) + DAT_NAME;

        File fileDat = new File(dat);
        // The asset is rewritten on every attempt before DoInit, so the native side reads the
        // bytes just copied; copy failures are only printed, a partial copy is deleted, and
        // DoInit still runs with this path.
        copyAssetsToSD(mContext, DAT_NAME, dat);
        // The brackets are empty when no file exists at the path after the copy.
        Log.i(TAG, "try to init check live with ["+(fileDat.exists()?dat:"")+"]");

        //加载算法数据库
        initResult = DoInit(dat, mContext);
        Log.e(TAG, "加载算法数据库完成:" + initResult);
        Log.e(TAG, "dat路径：" + fileDat.exists() + " " + dat);

        return initResult;
    }

    /**
     * 将assets中的文件复制到sd卡中
     *
     * @param context: 应用程序上下文
     * @param srcFileName: assets中文件的名字
     * @param outFileName: sd卡中的路径
     */
    private void copyAssetsToSD(Context context, String srcFileName, String outFileName) {

        InputStream is = null;
        OutputStream os = null;
        try {
            // The asset is opened first, so a missing asset leaves an existing file as it is.
            is = context.getAssets().open(srcFileName);
            os = new FileOutputStream(outFileName);
            byte[] buffer = new byte[1024];
            // read returns -1 at end of stream, which ends the loop.
            int length = is.read(buffer);
            while (length > 0) {
                os.write(buffer, 0, length);
                length = is.read(buffer);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A copy that failed partway leaves no truncated file for DoInit to load.
            if (os != null) {
                // The file is deleted only if it was opened for writing.
                new File(outFileName).delete();
            }
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
