/*
 * Wraps the native face library, loaded once in a static block, behind one process-wide instance.
 * init stores the context and switches to the app's face directory. It then copies the license and
 * two data files from assets into that directory and registers the Duck data file with the native
 * side. Stale data files are deleted first when the app or library version differs from the one
 * saved in shared preferences. Alginit creates or reuses a native environment handle sized to the
 * frame and keeps it in the static ENV_SET, which the frame, attribute and crop calls take.
 * authorize relies on init having set both mContext and the directory.
 */
package com.meltavik.face;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import com.meldavik.utils.FileUtils;
import com.meldavik.utils.Logs;
import com.meldavik.utils.SharedPreferenceUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SsDuck {
    /**
     * Until init replaces it with the app-specific path, this default path is what authorize and
     * loadDatFile build on.
     */
    public static String MELDAVIK_FACE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/MeldaVik_Face_Live/";
    public static final String MELDAVIK_LIC_NAME = "MeldaVikLive.lic";//授权文件
    private static final String TAG = SsDuck.class.getSimpleName();
    public static final int DETECT_ALL = 0;
    public static final int DETECT_RECT = 1;
    public static final int ALWAYS_DETECT = 0;
    /**
     * Zero means no native environment exists; Alginit uses that to decide whether to create one,
     * and SsMobiDexit receives this value when a handle is replaced.
     */
    public static long ENV_SET = 0L;
    private static SsDuck instance = null;
    /**
     * One-element out-parameter that SsMobiDinit writes the new handle into; Alginit copies it to
     * ENV_SET right after the call.
     */
    private static long[] phEnvSet = new long[1];

    private Context mContext;
    private String VERSION_CODE = "ssduck_version_code";
    private String VERSION = "ssduck_version";
    private String DAT_DUCK = "Duck.dat";
    private String DAT_HACK = "Hack.dat";
    /**
     * Becomes true only when SsSetDatFile returns a non-negative status, so a failed load is
     * retried on the next init.
     */
    private boolean isLoadDat = false;

    /**
     * Alginit compares its arguments against mWidth, mHeight and mOpt, so the setters below change
     * what counts as the current size without touching the native handle.
     */
    private int mWidth = DEFAULT_WIDTH;
    private int mHeight = DEFAULT_HEIGHT;
    private int mInitStatus = 0;
    private int mOpt = 1;

    private static final int DEFAULT_WIDTH = 480;
    private static final int DEFAULT_HEIGHT = 640;

    static {
        try {
            Logs.d(TAG, "start load SsDuck.so...");
            // Load failures are only logged, so any later native call on this class throws
            // UnsatisfiedLinkError instead.
            System.loadLibrary("SsDuck");
            Logs.i(TAG, "loaded SsDuck.so end...");
        } catch (UnsatisfiedLinkError ex) {
            Logs.e(TAG, "libSsDuck.so has bad ELF magic");
        } catch (Exception ex) {
            Logs.e(TAG, "loadLibrary failed");
        }
    }

    private SsDuck() {
    }


    public synchronized static SsDuck getInstance() {
        if (instance == null) {
            instance = new SsDuck();
        }
        return instance;
    }

    public native int MeldaVikEnter(int cmd,
                                   byte[] extern_file,
                                   byte[] pers_name,
                                   byte[] pers_id_no,
                                   byte[] pay_tip_msg,
                                   byte[] lic);

    public native String SsMobiVersn(int type);

    native int SsSetDatFile(String path, int type, int flag);

    public native int SsMobiLicIsOk(Context context, byte[] path, int reserved);

    public native int SsMobiDinit(long[] env_set, int lx, int ly, int opt, int[] reserved);

    public native int SsMobiDexit(long env_set);

    public native int SsMobiFrame(byte[] rgb24, int opt, long env_set);

    public native int SsMobiIsoGo(int attr_id, int[] out_attr, int face_pos, long env_set);

    public native int CropImg(byte[] out_rgb, int[] crop_rect, byte[] rgb24, int lx, int ly, int opt, long env_set);

    public native int RgbToJpg(byte[] bits, int dCx, int dCy, byte[] jpgBuf, int nFmt, int nQty);

    public native int JpgToRgb(byte[] rgbBuf, int[] dCx, int[] dCy, int[] fmt, byte[] jpgFile, int jpgLen);

    public native int YuvToRgb(byte[] yuvBits, int lx, int ly, byte[] rgbBits);

    public native int DoRotate(byte[] imageData, int[] imageParam, int angle);

    /**
     * 授权文件
     *
     * @return
     */
    public synchronized int authorize() {
        // The trailing NUL gives the native side a C-terminated string; getBytes encodes it with
        // the platform default charset.
        String licFilePath = MELDAVIK_FACE_DIR + MELDAVIK_LIC_NAME + "\0";
        int licStatus = SsMobiLicIsOk(mContext, licFilePath.getBytes(), 0);
        Logs.i(TAG, "lic status = " + licStatus);
        return licStatus;
    }

    /**
     * 初始化
     *
     * @param context
     */
    public synchronized void init(Context context) {
        mContext = context;
        // Reassigning the static directory means every path built after this point, including the
        // one in authorize, points into the app's own folder.
        MELDAVIK_FACE_DIR = FileUtils.getAppExternalEcFacePath(mContext);
        SharedPreferenceUtil.getInstance().init(mContext);
        FileUtils.makeDirs(MELDAVIK_FACE_DIR);
        // FileOutputStream truncates the target, so each init rewrites the license file from
        // assets.
        copyAssetsToSD(mContext, MELDAVIK_LIC_NAME, MELDAVIK_FACE_DIR + MELDAVIK_LIC_NAME);//复制授权文件

        // Type 0 returns the library version and type 1 the data version; only the library version
        // feeds the stale-file check.
        String versionId = SsMobiVersn(0);
        String versionDat = SsMobiVersn(1);
        Logs.d(TAG, "库版本:" + versionId + " dat版本：" + versionDat);
        loadDatFile(versionId);
    }

    public synchronized int Alginit(int nW, int nH, int opt) {
        int ctxStatus = -1;
        // Rebuilds only when the size or opt (the face limit) changes or no handle exists. For
        // example, a second call with 480x640 and the same opt returns 0 without any native call.
        if (mWidth != nW || mHeight != nH || mOpt != opt || ENV_SET == 0L) {
            // The old handle is released before a new one is created, so at most one native
            // environment is held through ENV_SET.
            if (ENV_SET != 0L) {
                SsMobiDexit(ENV_SET);
                ENV_SET = 0L;
            }
            // Eight-int scratch array passed as the reserved argument of SsMobiDinit.
            int group_ssget[] = new int[8];
            mWidth = nW;
            mHeight = nH;
            mOpt = opt;
            Logs.d(TAG, "Alginit new SsMobiDinit被调用:" + "mWidth=" + mWidth + ",mHeight=" + mHeight);
            ctxStatus = SsMobiDinit(phEnvSet, mWidth, mHeight, mOpt, group_ssget);
            ENV_SET = phEnvSet[0];
            Logs.d(TAG, "初始化算法:" + ctxStatus + " 环境句柄：" + phEnvSet[0] + " Thread id:" + Thread.currentThread().getId());
        } else {
            ctxStatus = 0;
        }

        return ctxStatus;
    }

    private synchronized void loadDatFile(String versionId) {
        if (mContext == null) {
            Logs.e(TAG, "Context is null");
            return;
        }
        if (isLoadDat) {
            Logs.w(TAG, "Dat已加载...");
            return;
        }
        String duckPath = MELDAVIK_FACE_DIR + DAT_DUCK;
        String hackPath = MELDAVIK_FACE_DIR + DAT_HACK;

        File file = new File(duckPath);
        File fileHack = new File(hackPath);

        // Example: an installed versionCode of 12 against a stored 11 deletes both data files and
        // then stores 12 and the new library version string.
        int versionCode = getVersionCode();
        //检查版本号,如果有更新，则删除算法文件
        if (versionCode > SharedPreferenceUtil.getInstance().getInt(VERSION_CODE) ||
                !SharedPreferenceUtil.getInstance().getString(VERSION).equals(versionId)) {
            if (file.exists()) {
                boolean flag = file.delete();
                Logs.e(TAG, "删除算法Duck库:" + flag);
            }
            if (fileHack.exists()) {
                boolean flag = fileHack.delete();
                Logs.e(TAG, "删除算法Hack库:" + flag);
            }

            SharedPreferenceUtil.getInstance().saveString(VERSION, versionId);
            SharedPreferenceUtil.getInstance().saveInt(VERSION_CODE, versionCode);
        }
        // These copies run whether or not the version check deleted anything, so both data files
        // are refreshed from assets on every first load.
        copyAssetsToSD(mContext, DAT_DUCK, duckPath);
        copyAssetsToSD(mContext, DAT_HACK, hackPath);
        //加载算法库
        int datStatus = SsSetDatFile(duckPath, 0, 0);
        Logs.i(TAG, "加载算法数据库完成:" + datStatus);
        Logs.i(TAG, "dat路径：" + file.exists() + " " + duckPath);
        if (datStatus >= 0) {
            isLoadDat = true;
        }
    }

    private void copyAssetsToSD(Context context, String assetsFileName, String sdPathName) {
        OutputStream out = null;
        InputStream in = null;
        try {
            // The target is opened before the asset, so it is created or truncated even when the
            // asset is missing and the FileNotFoundException branch is taken.
            out = new FileOutputStream(sdPathName);
            in = context.getAssets().open(assetsFileName); //从assets目录下复制
            byte[] buffer = new byte[4096];
            int bytesRead = in.read(buffer);
            // read returns -1 at end of stream, which ends the loop; each pass moves up to 4096
            // bytes.
            while (bytesRead > 0) {
                out.write(buffer, 0, bytesRead);
                bytesRead = in.read(buffer);
            }
            out.flush();
        } catch (FileNotFoundException ignore) {
            //ignore not exists assets file;
            Log.w(TAG, "ignore not exists assets file [" + assetsFileName + "]");
        } catch (IOException ex) {
            //log exception;
            Log.e(TAG, ex.getMessage(), ex);
        } finally {
            // Both streams are closed here on success and on either caught exception.
            FileUtils.closeSilently(in);
            FileUtils.closeSilently(out);
        }
    }


    public int getWidth() {
        return mWidth;
    }

    public void setWidth(int width) {
        this.mWidth = width;
    }

    public int getHeight() {
        return mHeight;
    }

    public void setHeight(int height) {
        this.mHeight = height;
    }

    public int getVersionCode() {
        PackageInfo pi = null;
        try {
            pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            // A failed package lookup falls through to return 0 instead of a real version code.
            return pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Logs.e(TAG, "PackageManager.NameNotFoundException", e);
        }

        return 0;
    }
}
