/*
 * Wraps one SsNow engine instance for face feature work. Each constructor creates the engine and
 * reads its version. loadFaceDat loads the engine's data file, either from a path set with
 * setFaceDatPath or from a copy of the bundled asset kept in app external storage. init fills a
 * caller's array with engine handles, and the feature, match, detection and deinit calls each take
 * one of those handles, so a maintainer can give each worker thread its own. Each call returns the
 * engine's int code unchanged, except the load paths, which add their own -3 and -4 codes.
 */
package com.meldavik.face.api.library;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.meldavik.utils.FileUtils;
import com.meldavik.utils.Logs;
import com.meldavik.utils.SharedPreferenceUtil;
import com.meltavik.face.SsNow;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class FaceRecognizeAlgorithm {
    private static final String TAG = FaceRecognizeAlgorithm.class.getSimpleName();

    /**
     * Shared-preference key holding the engine version whose data file was last copied out.
     * loadAssetFile compares it with mVersion.
     */
    private static final String VERSION = "ssnow_version";
    private static final String LICENSE_DIR = Environment.getExternalStorageDirectory() + "/ralvovanLicense";
    private static final String LICENSE_FILE_NAME = "license";
    private static final String LICENSE_FILE_PATH = LICENSE_DIR + File.separator + LICENSE_FILE_NAME;
    private static final String SSNOW_DAT = "Now.dat";

    private Context mContext;
    private String mVersion = null;
    /**
     * Passed as the config argument to every Match call in compareFeature. Nothing in this class
     * changes it.
     */
    private int mMatchConfig = 0x100000;
    SsNow algorithm;
    /**
     * While this is empty, loadFaceDat copies and uses the bundled asset instead of an external
     * file.
     */
    private String mFaceDatPath = "";


    /**
     * True for null or zero length. getSsNowVersion uses it so that mVersion is filled only once.
     */
    public static boolean isEmpty(CharSequence str) {
        if (str == null || str.length() == 0) {
            return true;
        } else {
            return false;
        }
    }

    public SsNow getAlgorithm() {
        return algorithm;
    }

    public String getFaceDatPath() {
        return mFaceDatPath;
    }

    public void setFaceDatPath(String faceDatPath) {
        this.mFaceDatPath = faceDatPath;
    }

    public String getVersion() {
        return mVersion;
    }

    /**
     * The version is read here so that mVersion is set before loadAssetFile compares it with the
     * stored one.
     */
    public FaceRecognizeAlgorithm() {
        algorithm = new SsNow();
        getSsNowVersion();
    }

    public FaceRecognizeAlgorithm(Context context) {
        this.mContext = context;
        algorithm = new SsNow();
        getSsNowVersion();
    }

    public int loadFaceDat(Context context) {
        if (!TextUtils.isEmpty(mFaceDatPath)) {
            return loadSDFaceDat();
        } else {
            return loadAssetFile(context);
        }
    }

    /**
     * Returns -3 without calling the engine when the configured file is absent. Otherwise it
     * returns whatever LodDat reports.
     */
    private int loadSDFaceDat() {
        Logs.i(TAG, "FaceDat path = " + mFaceDatPath);
        File datFile = new File(mFaceDatPath);
        if (datFile.exists()) {
            int loadresult = algorithm.LodDat(mFaceDatPath);
            Logs.i(TAG, "SD卡中加载算法数据库完成:" + loadresult);
            return loadresult;
        } else {
            Logs.e(TAG, "Now.dat 文件不存在...");
            return -3;
        }
    }

    /**
     * Keeps a copy of the asset in app external storage and loads the engine from that copy. Any
     * exception is logged and turned into -4, and the finally block closes both streams.
     */
    private int loadAssetFile(Context context) {
        this.mContext = context;
        SharedPreferenceUtil.getInstance().init(mContext);
        // Closed in finally as well, so a copy that throws leaves no stream open.
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            String sdmdat = FileUtils.getAppExternalEcFacePath(mContext)
                    + SSNOW_DAT;
            String version = SharedPreferenceUtil.getInstance().getString(VERSION);
            // A version change deletes the cached copy and records the new version, so the
            // existence check below copies the asset afresh.
            if (!version.equals(mVersion)) {
                boolean delete = new File(sdmdat).delete();
                Logs.w(TAG, "delete dat:" + delete);
                SharedPreferenceUtil.getInstance().saveString(VERSION, mVersion);
            }
            Logs.i(TAG, "sharedprefrence version:" + version);
            File datFile = new File(sdmdat);
            // First run, or a copy just deleted for a version change: copy the whole asset in 8 KB
            // chunks.
            if (!datFile.exists()) {
                is = mContext.getResources().getAssets().open(SSNOW_DAT);
                fos = new FileOutputStream(sdmdat);
                byte[] buffer = new byte[8192];
                int count = 0;
                while ((count = is.read(buffer)) > 0) {
                    fos.write(buffer, 0, count);
                }
                fos.close();
                is.close();
            } else {
                Logs.i(TAG, SSNOW_DAT + "\u5df2\u5b58\u5728 size=" + datFile.length());
                is = mContext.getResources().getAssets().open(SSNOW_DAT);
                Logs.i(TAG, "assets Face.dat size=" + is.available());
                // Treats a size difference as a bad copy. For example, a 1000-byte cached file
                // against a 2000 reported by available() is deleted and copied again.
                if (datFile.length() != is.available()) {
                    datFile.delete();
                    Logs.e(TAG, SSNOW_DAT + "本地存储size异常，重新拷贝");
                    fos = new FileOutputStream(sdmdat);
                    byte[] buffer = new byte[4096];
                    int count = 0;
                    while ((count = is.read(buffer)) > 0) {
                        fos.write(buffer, 0, count);
                    }
                    fos.close();
                }
                is.close();
            }

            // Both branches end here, so the engine always loads the cached path, never the asset
            // itself.
            int loadresult = algorithm.LodDat(sdmdat);
            Logs.i(TAG, "加载算法数据库完成:" + loadresult);
            return loadresult;
        } catch (Exception e) {
            Logs.e(TAG, "加载算法数据库失败，程序异常");
            e.printStackTrace();
            return -4;
        } finally {
            FileUtils.closeSilently(is);
            FileUtils.closeSilently(fos);
        }
    }

    public int unloadAssetFile(Context context) {
        try {
            // Same -4 convention as loadAssetFile when the engine throws.
            int loadresult = algorithm.LodDat("");
            Logs.i(TAG, "卸载算法数据库完成:" + loadresult);
            return loadresult;
        } catch (Exception e) {
            Logs.e(TAG, "卸载算法数据库失败，程序异常");
            e.printStackTrace();
            return -4;
        }
    }


    /**
     * Releases one handle. Call it once for each handle that init stored.
     */
    public void deinit(long currentThread) {
        algorithm.Close(currentThread);
    }

    /**
     * 获取SsNow版本号
     */
    private void getSsNowVersion() {
        int[] nMbsz = new int[1];
        int[] nMath = new int[1];
        short[] nAvrsn = new short[4];
        algorithm.Version(nMbsz, nMath, nAvrsn);
        if (isEmpty(mVersion)) {
            mVersion = nAvrsn[0] + "." + nAvrsn[1] + "." + nAvrsn[2] + "." + nAvrsn[3];
        }
        Logs.i(TAG, "Version:" + mVersion);
    }

    /**
     * 初始化SsNow算法
     *
     * @return 小于0证明初始化失败
     */
    public int init(long[] multithreadSupport) {
        // Stays 0 when the array is empty, so an empty request reports success.
        int result = 0;
        // Reused as the out-parameter for every Init, so each handle is copied out before the next
        // call.
        long[] temp = new long[1];

        Logs.i(TAG, "需要初始化的句柄个数是 " + multithreadSupport.length);

        // One Init per slot. The first negative result stops the loop and is returned. Earlier
        // slots keep their handles and later ones are untouched. With length 3 and the second Init
        // failing with -1, only slot 0 is filled and -1 is returned.
        for (int threadNum = 0; threadNum < multithreadSupport.length; threadNum++) {
            result = algorithm.Init(temp);
            if (result < 0) {
                break;
            }
            multithreadSupport[threadNum] = temp[0];
            Logs.i(TAG, "初始化其中一个 " + multithreadSupport[threadNum]);
        }

        return result;
    }

    /**
     * 获取人脸特征
     *
     * @param feature              接收人脸特征点集相关参数的数组
     * @param bitmap               存放了需要获取人脸特征点的图片数据
     * @param currentThread        当前算法句柄
     * @return 小于0证明发生异常无法继续比对
     */
    public int getFeature(byte[] feature, Bitmap bitmap, long currentThread) {
        int result = 0;
        Logs.d(TAG, "getFeature currentThreadNum = " + currentThread);
        long start = System.currentTimeMillis();
        // The engine writes into the caller's feature buffer, so the caller must size it. Elapsed
        // time is logged around the call.
        result = algorithm.Minutia(feature, bitmap, 0, currentThread);
        long end = System.currentTimeMillis();
        Log.d(TAG, "getFeature时间:" + (end - start) + "ms");
        Log.i(TAG, "result=" + result);
        return result;
    }

    /**
     * 获取人脸特征
     *
     * @param feature             接收人脸特征点集相关参数的数组
     * @param src                 存放了需要获取人脸特征点的图片数据
     * @param width               图片宽
     * @param height              图片高
     * @param currentThread       当前算法句柄
     * @return 小于0证明发生异常无法继续比对
     */
    public int getFeatureByData(byte[] feature, byte[] src, int width, int height, long currentThread) {
        int result = 0;
        Logs.d(TAG, "getFeatureByData currentThreadNum = " + currentThread);
        long start = System.currentTimeMillis();
        // Packs the image size for FeatureX. For example, a 640x480 frame gives {640, 480, 0, 0}.
        int[] hAttr = {width, height, 0, 0};
        result = algorithm.FeatureX(feature, src, hAttr, 0, currentThread);
        long end = System.currentTimeMillis();
        Log.d(TAG, "getFeature时间:" + (end - start) + "ms");
        Log.i(TAG, "result=" + result);
        return result;
    }

    /**
     * 比较人脸
     *
     * @param feature1          第一个人脸特征
     * @param feature2          第二个人脸特征
     * @param currentThread     当前算法句柄
     * @return 比对结果
     */
    public int compareFeature(byte[] feature1, byte[] feature2, long currentThread) {
        // Returns the engine's Match value as is, negative codes included.
        return algorithm.Match(feature1, feature2, mMatchConfig, currentThread);
    }

    private String getDevice() {
        return Build.DEVICE;
    }

    /**
     * 获取人脸检测结果
     *
     * @param hFattr               用来接收返回人脸位置信息的数组
     * @param bitmap               存放了需要获取人脸位置的图片数据
     * @param currentThread        当前使用的句柄
     * @return 小于0证明发生异常无法继续比对
     */
    public int getFaceAttr(int[] hFattr, Bitmap bitmap, long currentThread) {
        int tcInt;
        Logs.d(TAG, "getFacePosition currentThreadNum = " + currentThread);
        long start = System.currentTimeMillis();
        // Discover writes its results into the caller's hFattr. The return code is passed back
        // unchanged.
        tcInt = algorithm.Discover(hFattr, bitmap, 0, currentThread);
        long end = System.currentTimeMillis();
        Logs.d(TAG, "getFaceAttr时间：" + (end - start) + "ms");
        Logs.i(TAG, "result=" + tcInt);
        return tcInt;
    }

}
