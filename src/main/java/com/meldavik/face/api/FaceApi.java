/*
 * Wraps a native face engine behind one lazily created singleton: it authorizes the device,
 * initializes the detection algorithm, and then turns camera frames into lists of detected faces.
 * Initialization runs on a background executor, and its outcome reaches the caller's FaceCallback
 * on the main thread, setting isInitOk on the way. Setters for app id, license, unique-id source,
 * maximum face count and minimum face size are meant to be called before init, because
 * authorization and the algorithm setup read them. Detection converts NV21 to RGB24 if needed,
 * queries each face's attributes into a shared FaceAttr buffer, copies those that pass the size
 * filter into Face objects, and sorts them widest first.
 */
package com.meldavik.face.api;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;

import com.meldavik.face.model.Face;
import com.meldavik.face.model.FaceInfo;
import com.meldavik.utils.CustomUtil;
import com.meldavik.utils.ExecutorServiceUtll;
import com.meldavik.utils.FileUtils;
import com.meldavik.utils.Logs;
import com.meldavik.utils.UniqueType;
import com.meldavik.yuvtorgb.ImageNdk;
import com.meltavik.face.FaceAttr;
import com.meltavik.face.SsDuck;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Comparator;

public class FaceApi {
    private static final String TAG = FaceApi.class.getSimpleName();
    /**
     * Folder on external storage that holds the exported device-info files and the local license
     * file; initBit creates it before the engine writes there.
     */
    public static final String FACE_DIR = Environment.getExternalStorageDirectory() + "/MeldaVik_Face";
    private static final String FACE_DEVICE_INFO_NAME = "MeldaVik_Face_Device";
    private static final String FACE_LICENSE_NAME = "MeldaVik_Face_License.dat";
    private static final String FACE_LICENSE_PATH = FACE_DIR + File.separator + FACE_LICENSE_NAME;
    private static final String FACE_DEVICE_INFO_PATH = FACE_DIR + File.separator + FACE_DEVICE_INFO_NAME;
    /**
     * Single shared instance, created on the first getInstance call with no locking.
     */
    private static FaceApi sFaceApi = null;
    private Context mContext;
    private Handler mHandler;
    private int mDetectMaxFaceNum = 1;// 设置最大检测多少张人脸 默认为1
    private int mMinWidth = 120;
    private int mMinHeight = 120;
    private boolean isDetectOnly = true;// 是否是仅仅检测状态
    private SsDuck mSsDuck;
    /**
     * Scratch buffer reused for every face index of every frame; values must be copied out before
     * the next index is queried.
     */
    FaceAttr mFaceAttr = new FaceAttr();
    /**
     * Set true by successCallback and false by errorCallback; every detect path returns an empty
     * FaceInfo while it is false.
     */
    private boolean isInitOk = false;
    /**
     * Status returned by SsDuck.authorize in init; 1 and 2 initialize the algorithm directly,
     * other values go through showError or initBit.
     */
    private int mLicStatus = 0;
    private String mLicenseTime = "";
    private FaceCallback mFaceCallback;
    private String mUniqueId;
    private String mAppId;
    private String mLicense;
    /**
     * Passed to Alginit as 2^16 times the maximum face count plus one; for the default of 1 face
     * this is 65536 + 1 = 65537.
     */
    private int dual;

    public static FaceApi getInstance() {
        if (sFaceApi == null) {
            sFaceApi = new FaceApi();
        }
        return sFaceApi;
    }

    public String getUniqueId() {
        return mUniqueId;
    }

    /**
     * initBit overwrites this with FaceConfig.getUniqueId, so a value set here does not reach
     * authorization; use FaceConfig.setUniqueId with the OTHER type instead.
     */
    public void setUniqueId(String uniqueId) {
        this.mUniqueId = uniqueId;
    }

    public void setAppId(String appId) {
        this.mAppId = appId;
    }

    /**
     * 设置获取uniqueId的方式
     *
     * @param uniqueType
     */
    public void setUniqueType(UniqueType uniqueType) {
        FaceConfig.setUniqueType(uniqueType);
    }

    public void setLicense(String license) {
        this.mLicense = license;
    }

    private FaceApi() {
    }

    /**
     * Runs on the executor thread started by the public init, so a null context throws there
     * rather than in the caller; synchronized so overlapping init calls run one after another.
     */
    private synchronized void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context can't be null");
        }
        // Callbacks are posted through this handler, which is why they run on the main thread;
        // successCallback and errorCallback depend on it being set here first.
        mHandler = new Handler(context.getMainLooper());
        mContext = context;
        mSsDuck = SsDuck.getInstance();
        mSsDuck.init(mContext);
        mLicStatus = mSsDuck.authorize();
        String thisV = mSsDuck.SsMobiVersn(0);
        String datV = mSsDuck.SsMobiVersn(1);
        Logs.d(TAG, "SsDuck版本:" + thisV + " dat版本：" + datV);
        Logs.i(TAG, "licStatus:" + mLicStatus);
        if (mLicStatus == 1) {
            Logs.i(TAG, "meldavik camera auth...");
            initSsDuck();// 初始化
        } else  if (mLicStatus == 2) {
            Logs.i(TAG, "lic file auth...");
            readLicenseTime();// 读取过期时间
            initSsDuck();// 初始化
        } else {
            // Any other status falls to app-id authorization when an app id is set, and otherwise
            // is turned into an error message by showError.
            if (TextUtils.isEmpty(mAppId)) {
                showError();// 初始化错误
            } else {
                initBit(context, mAppId);
            }
        }
    }

    private void initSsDuck() {
        Logs.i(TAG, "dual:" + dual);
        dual = (int) (Math.pow(2, 16) * mDetectMaxFaceNum + 1);
        // The engine's own width and height are used here; Alginit is called again with each
        // frame's size in detectByRGB24, and a negative result marks initialization as failed.
        int init = mSsDuck.Alginit(mSsDuck.getWidth(), mSsDuck.getHeight(), dual);
        if (init < 0) {
            errorCallback(init, "内部错误");
            isInitOk = false;
        } else {
            successCallback();
        }
    }

    /**
     * Tries authorization in order: export device info, check an existing authorization, apply the
     * license string given through setLicense, then apply the license file in FACE_DIR; the first
     * step that returns a non-negative code starts initSsDuck.
     */
    private void initBit(Context context, String appid) {
        this.mAppId = appid;
        byte[] byIo = null;
        int ret = 0;
        mUniqueId = FaceConfig.getUniqueId(context);
        if (TextUtils.isEmpty(mUniqueId)) {
            errorCallback(-3, "uniqueId is empty");
            return;
        }
        Logs.i(TAG, "UniqueId:" + mUniqueId);
        if (TextUtils.isEmpty(mAppId)) {
            errorCallback(-4, "appid is empty");
            return;
        }
        // Output buffer of 10 KB that the engine fills with the device-info text.
        byIo = new byte[1024 * 10];
        FileUtils.makeFolders(FACE_DIR);
        // 导出设备信息
        ret = mSsDuck.MeldaVikEnter(3, (mAppId + "\0").getBytes(), (FACE_DIR + "\0").getBytes(), (mUniqueId + "\0").getBytes(), null, byIo);
        String deviceInfo = CustomUtil.byteToString(byIo);
        Logs.i(TAG, "设备信息码 ret:" + ret + " " + deviceInfo);
        if (ret >= 0) {
            // Saved as FACE_DIR/MeldaVik_Face_Device_<uniqueId>.dat; a failed export is only
            // logged and authorization still continues.
            FileUtils.writeFile(FACE_DIR + File.separator + FACE_DEVICE_INFO_NAME + "_" + mUniqueId + ".dat", deviceInfo);// 保存设备信息
        } else {
            Logs.e("MeldaVikEnter 3 ret:" + ret);
        }
        // 如果有授权信息,先验证是否有效
        ret = mSsDuck.MeldaVikEnter(1, (mAppId + "\0").getBytes(), (FACE_DIR + "\0").getBytes(), (mUniqueId + "\0").getBytes(), null, new byte[16]);
        if (ret >= 0) {
            Logs.i(TAG, "MeldaVikEnter 1 ret:" + ret);
            initSsDuck();// 初始化
            return;// 已经授权，直接初始化
        } else {
            Logs.e("MeldaVikEnter 1 ret:" + ret);
        }

        // 手动传入授权信息
        if ((!TextUtils.isEmpty(mLicense))) {
            ret = mSsDuck.MeldaVikEnter(4, (mAppId + "\0").getBytes(), (FACE_DIR + "\0").getBytes(), (mUniqueId + "\0").getBytes(), null, mLicense.getBytes());
            Logs.i(TAG, "授权信息：" + mLicense);
        }
        if (ret >= 0) {
            initSsDuck();// 初始化
            return;
        } else {
            // 检查本地授权文件
            File licenseFile = new File(FACE_LICENSE_PATH);
            // Reports the negative code from the last failed step when no license file exists.
            if (!licenseFile.exists()) {
                errorCallback(ret, "Network Authorization Failure");
                return;
            }
            // 本地更新授权
            StringBuilder licenseStr = FileUtils.readFile(FACE_LICENSE_PATH, "utf8");
            ret = mSsDuck.MeldaVikEnter(4, (mAppId + "\0").getBytes(), (FACE_DIR + "\0").getBytes(), (mUniqueId + "\0").getBytes(), null, (licenseStr.toString() + "\0").getBytes());
            Logs.i(TAG, "授权信息：" + licenseStr.toString());
            if (ret >= 0) {
                initSsDuck();// 初始化
            } else {
                errorCallback(ret, "Local Authorization Failure");
            }
        }
    }


    /**
     * @hide
     */
    @Deprecated
    private void init(final Context context, FaceCallback faceCallback) {
        this.mFaceCallback = faceCallback;
        ExecutorServiceUtll.execute(new Runnable() {
            @Override
            public void run() {
                init(context);
            }
        });
    }

    /**
     * 初始化入口
     *
     * @param context
     * @param appid
     * @param faceCallback
     */
    public void init(final Context context, String appid, FaceCallback faceCallback) {
        this.mAppId = appid;
        this.mFaceCallback = faceCallback;
        ExecutorServiceUtll.execute(new Runnable() {
            @Override
            public void run() {
                init(context);
            }
        });
    }

    private void successCallback() {
        isInitOk = true;
        if (mFaceCallback != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mFaceCallback.onSuccess();
                }
            });
        }
    }

    private void errorCallback(final int code, final String message) {
        isInitOk = false;
        if (mFaceCallback != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mFaceCallback.onError(code, message);
                }
            });
        }
    }

    public String getLicenseTime() {
        return mLicenseTime;
    }

    public int getLicStatus() {
        return mLicStatus;
    }

    /**
     * 获取指定最大检测人脸数量
     *
     * @return
     */
    public int getDetectMaxFaceNum() {
        return mDetectMaxFaceNum;
    }

    /**
     * 设置指定最大检测人脸的数量
     */
    public void setDetectMaxFaceNum(int detectMaxFaceNum) {
        this.mDetectMaxFaceNum = detectMaxFaceNum;
        dual = (int) (Math.pow(2, 16) * mDetectMaxFaceNum + 1);
    }

    /**
     * 是否仅仅检测人脸
     *
     * @param detectOnly true 仅仅检测人脸
     */
    public void setDetectOnly(boolean detectOnly) {
        this.isDetectOnly = detectOnly;
    }

    /**
     * 设置检测人脸最小宽高
     *
     * @param minWidth
     * @param minHeight
     */
    public void setDetectMinFaceSize(int minWidth, int minHeight) {
        mMinWidth = minWidth;
        mMinHeight = minHeight;
    }

    /**
     * 获取sdk 版本
     *
     * @return
     */
    public String getVersion() {
        if (mSsDuck != null) {
            return mSsDuck.SsMobiVersn(0);
        }
        return null;
    }

    public boolean isInitOk() {
        return isInitOk;
    }

    /**
     * Sorts by faceRect[2] descending: widths 200 and 150 give 150 - 200 = -50, so the 200-wide
     * face comes first.
     */
    private Comparator mFaceComparator = new Comparator<Face>() {
        @Override
        public int compare(Face face1, Face face2) {
            return face2.getFaceRect()[2] - face1.getFaceRect()[2];
        }
    };

    /**
     * 跟踪nv21
     *
     * @param nv21  nv21
     * @param w     宽
     * @param h     高
     * @param angle 旋转的角度
     */
    public FaceInfo trackByNV21(byte[] nv21, int w, int h, int angle) {
        return detectByNV21(nv21, w, h, angle, 1, false);
    }

    public FaceInfo trackByNV21(byte[] nv21, int w, int h, int angle, boolean hackDetect) {
        return detectByNV21(nv21, w, h, angle, 1, hackDetect);
    }

    /**
     * 检测nv21
     *
     * @param nv21
     * @param w
     * @param h
     * @param angle
     * @return
     */
    public FaceInfo detectByNV21(byte[] nv21, int w, int h, int angle) {
        return detectByNV21(nv21, w, h, angle, 0, false);
    }

    public FaceInfo detectByNV21(byte[] nv21, int w, int h, int angle, boolean hackDetect) {
        return detectByNV21(nv21, w, h, angle, 0, hackDetect);
    }

    /**
     * @hide
     */
    @Deprecated
    public FaceInfo detectByNV21(byte[] nv21, int w, int h, int angle, int bContinue) {
        return detectByNV21(nv21, w, h, angle, bContinue, false);
    }

    /**
     * Converts the frame, then runs RGB24 detection with the width and height read back from hw
     * after conversion.
     */
    private FaceInfo detectByNV21(byte[] nv21, int w, int h, int angle, int bContinue, boolean hackDetect) {
        if (!isInitOk) {
            return new FaceInfo();
        }
        if (nv21 == null) {
            return new FaceInfo();
        }
        int hw[] = new int[]{w, h};
        byte[] rgb24 = nv21ToRgb24(nv21, hw, angle);
        return detectByRGB24(rgb24, hw[0], hw[1], angle, bContinue, hackDetect);
    }

    /**
     * 跟踪rgb24
     *
     * @param rgb24 rgp24
     * @param w     宽
     * @param h     高
     * @return
     */
    public FaceInfo trackByRGB24(byte[] rgb24, int w, int h) {
        return trackByRGB24(rgb24, w, h, false);
    }

    public FaceInfo trackByRGB24(byte[] rgb24, int w, int h, boolean hackDetect) {
        return detectByRGB24(rgb24, w, h, 0, 1, hackDetect);
    }

    /**
     * 检测rgb24
     *
     * @param rgb24 rgp24
     * @param w     宽
     * @param h     高
     * @return
     */
    public FaceInfo detectByRGB24(byte[] rgb24, int w, int h) {
        return detectByRGB24(rgb24, w, h, 0, 0);
    }

    /**
     * @hide
     */
    @Deprecated
    public FaceInfo detectByRGB24(byte[] rgb24, int w, int h, int angle) {
        return detectByRGB24(rgb24, w, h, angle, 0);
    }

    /**
     * @hide
     */
    @Deprecated
    public FaceInfo detectByRGB24(byte[] rgb24, int w, int h, int angle, int bContinue) {
        return detectByRGB24(rgb24, w, h, angle, bContinue, false);
    }

    /**
     * 检测rgb24
     *
     * @param rgb24    rgp24
     * @param w        宽
     * @param h        高
     * @param angle    旋转的角度
     * @param bContine 0 单帧识别 1 视频模式
     * @return
     */
    public FaceInfo detectByRGB24(byte[] rgb24, int w, int h, int angle, int bContine, boolean hackDetect) {
        FaceInfo faceInfo = new FaceInfo();
        if (!isInitOk) {
            return faceInfo;
        }
        if (rgb24 == null) {
            return faceInfo;
        }
        int faceNum;
        Logs.i(TAG, "dual:" + dual);
        mSsDuck.Alginit(w, h, dual);
        long start = System.currentTimeMillis();

        faceNum = mSsDuck.SsMobiFrame(rgb24, bContine, SsDuck.ENV_SET);

        Logs.i(TAG, "faceNum:" + faceNum);
        faceInfo.setRgb24(rgb24);
        faceInfo.setWidth(w);
        faceInfo.setHeight(h);
        if (faceNum > 0) {// 检测到人脸
            for (int i = 0; i < faceNum; i++) {
                // The && order means the size check reads faceRect only after all attribute
                // queries for this index have succeeded.
                if (hasFaceAttr(i, hackDetect) && mFaceAttr.getFaceRect()[2] >= mMinWidth && mFaceAttr.getFaceRect()[3] >= mMinHeight) {// 获取人脸属性值, 小于最小宽高的人脸不计入
                    faceInfo.setHasFaces(true);
                    Face face = new Face();
                    // Copies the number of elements in the Face arrays, so each Face keeps its own
                    // values after mFaceAttr is overwritten by the next index.
                    System.arraycopy(mFaceAttr.getFaceRect(), 0, face.getFaceRect(), 0, face.getFaceRect().length);
                    System.arraycopy(mFaceAttr.getFacePoints(), 0, face.getFacePoints(), 0, face.getFacePoints().length);
                    System.arraycopy(mFaceAttr.getEyePoints(), 0, face.getEyePoints(), 0, face.getEyePoints().length);
                    face.setEyeDegree(mFaceAttr.getEyeDegree());
                    face.setMouthDegree(mFaceAttr.getMouthDegree());
                    face.setYawDegree(mFaceAttr.getTurnedDegree());
                    face.setPitchDegree(mFaceAttr.getNodDegree());
                    face.setRollDegree(mFaceAttr.getRollDegree());
                    face.setConfidence(mFaceAttr.getConfidence());
                    face.setFaceId(mFaceAttr.getFaceId());
                    face.setSex(mFaceAttr.getSex());
                    face.setAge(mFaceAttr.getAge());
                    face.setHackScore(mFaceAttr.getHack());
                    faceInfo.getFaceList().add(face);
                }
            }
        }
        // An empty list is fine to sort. hasFaces is true only when at least one face passed
        // hasFaceAttr and the minimum size.
        Collections.sort(faceInfo.getFaceList(), mFaceComparator);
        Logs.d(TAG, "单帧时间: " + (System.currentTimeMillis() - start) + "ms");
        return faceInfo;
    }

    /**
     * The chained && stops at the first failing query, leaving later attribute arrays with stale
     * values from an earlier face; a face counts only if all seven queries return non-negative
     * status.
     */
    private boolean hasFaceAttr(int facePos, boolean hackDetect) {
        boolean hasFaceAttr = getFaceInfo(1, mFaceAttr.getFaceRect(), facePos)
                && getFaceInfo(4, mFaceAttr.getFaceIdArray(), facePos)
                && getFaceInfo(10006, mFaceAttr.getFacePoints(), facePos)
                && getFaceInfo(10, mFaceAttr.getEyeArrayDegree(), facePos)
                && getFaceInfo(6, mFaceAttr.getEyesArrayDegree(), facePos)
                && getFaceInfo(8, mFaceAttr.getMouthArrayDegree(), facePos)
                && getFaceInfo(0, mFaceAttr.getHeadPosition(), facePos);// 获取人脸角度
        if (!isDetectOnly) {
        }
        // The hack query runs after the other queries, and its status does not affect the return
        // value.
        if (hackDetect) {
            getFaceInfo(10008, mFaceAttr.getHackArray(), facePos);
        }
        return hasFaceAttr;
    }

    /**
     * Writes the requested attribute of face facePos into arrays and reports success as status >=
     * 0.
     */
    private boolean getFaceInfo(int attrId, int arrays[], int facePos) {
        int status = mSsDuck.SsMobiIsoGo(attrId, arrays, facePos, SsDuck.ENV_SET);
        return status >= 0;
    }

    /**
     * NV21 转码为RGB24
     *
     * @param yuvBytes
     * @param hw
     * @param angle
     * @return
     */
    public byte[] nv21ToRgb24(byte[] yuvBytes, int[] hw, int angle) {
        if (yuvBytes == null) {
            return null;
        }
        byte[] rgb24 = new byte[hw[0] * hw[1] * 3];
        ImageNdk.nativeNV21ToRGB24(yuvBytes, rgb24, hw, angle);
        return rgb24;
    }


    /**
     * 裁剪rgb24，裁剪区域会被限制在图片范围内
     *
     * @param rgb24     待裁剪图片数据
     * @param srcWidth  待裁剪图片宽
     * @param srcHeight 待裁剪图片高
     * @param cropRect  裁剪区域
     * @return 裁剪后的图片数据
     */
    public byte[] cropRgb24(byte[] rgb24, int srcWidth, int srcHeight, int[] cropRect) {
        if (rgb24 == null) {
            return null;
        }
        if (cropRect == null || cropRect.length < 4) {
            Logs.e(TAG, "cropRect param error...");
            return null;
        }
        if (cropRect[0] < 0) cropRect[0] = 0;
        if (cropRect[0] > srcWidth) cropRect[0] = srcWidth;
        if (cropRect[1] < 0) cropRect[1] = 0;
        if (cropRect[1] > srcHeight) cropRect[1] = srcHeight;
        // Example with a 640 x 480 source and rect {600, -10, 100, 100}: y becomes 0, width
        // becomes 640 - 600 = 40, height stays 100, giving a 40 x 100 crop of 12000 bytes.
        if (cropRect[0] + cropRect[2] > srcWidth) cropRect[2] = srcWidth - cropRect[0];
        if (cropRect[1] + cropRect[3] > srcHeight) cropRect[3] = srcHeight - cropRect[1];

        byte[] dstRgb24 = new byte[cropRect[2] * cropRect[3] * 3];
        mSsDuck.CropImg(dstRgb24, cropRect, rgb24, srcWidth, srcHeight, 0, SsDuck.ENV_SET);
        return dstRgb24;
    }

    /**
     * RGB24 转 jpg，使用sdk的接口
     *
     * @param rgb24
     * @param w
     * @param h
     * @return jpg数据
     */
    public byte[] rgb24ToJpg(byte[] rgb24, int w, int h, int nFmt, int nQty) {
        if (mSsDuck == null) {
            return null;
        }
        byte[] faceJpg = null;
        byte[] tempJpg = new byte[w * h * 3];
        int jpgSize = mSsDuck.RgbToJpg(rgb24, w, h, tempJpg, nFmt, nQty);// 转jpg

        if (jpgSize > 0) {
            faceJpg = new byte[jpgSize];
            System.arraycopy(tempJpg, 0, faceJpg, 0, jpgSize);
        }
        return faceJpg;
    }

    /**
     * jpg -》rgp24，使用sdk的接口
     *
     * @param jpg
     * @param w
     * @param h
     * @return
     */
    public byte[] jpgToRgb24(byte[] jpg, int w, int h) {
        if (mSsDuck == null) {
            return null;
        }
        byte[] rgb24 = new byte[w * h * 3];
        int[] width = {1};
        int[] height = {1};
        int[] fmt = {0};
        int status = mSsDuck.JpgToRgb(rgb24, width, height, fmt, jpg, jpg.length);
        Logs.i(TAG, "status:" + status);
        return rgb24;
    }

    /**
     * Maps specific negative authorization statuses to their own messages; any other negative
     * status gets a generic failure message.
     */
    private void showError() {
        if (getLicStatus() == -18) {
            errorCallback(getLicStatus(), "授权失败，授权文件不存在");
        } else if (getLicStatus() == -20) {
            errorCallback(getLicStatus(), "授权失败，过期" + mLicenseTime);
        } else if (getLicStatus() == -21) {
            errorCallback(getLicStatus(), "授权失败，日期回调");
        } else if (getLicStatus() == -7) {
            errorCallback(getLicStatus(), "授权失败，包名不匹配");
        } else if (getLicStatus() == -188) {
            errorCallback(getLicStatus(), "授权失败，授权文件不匹配");
        } else if (getLicStatus() < 0) {
            errorCallback(getLicStatus(), "授权失败");
        }
    }

    /**
     * Reads the license asset, takes its LicenseTime value and keeps the second space-separated
     * token; on a missing value or an IOException mLicenseTime stays unchanged.
     */
    private void readLicenseTime() {
        try {
            InputStream inputStream = mContext.getAssets().open("MeldaVikLive" + ".lic");
            String licenseTimeStr = CustomUtil.getLicenseTimeString(inputStream, "LicenseTime");
            if (licenseTimeStr == null) {
                return;
            }
            // For a value "A B", the split gives ["A", "B"] and "B" is stored.
            String[] licenseTimeStrs = licenseTimeStr.split(" ");
            if (licenseTimeStrs == null) {
                return;
            }
            if (licenseTimeStrs.length < 2) {
                return;
            }
            mLicenseTime = licenseTimeStrs[1];
            Logs.i(TAG, "licenseTime = " + mLicenseTime);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Both methods are invoked on the main thread through mHandler.
     */
    public interface FaceCallback {
        void onSuccess();

        void onError(int code, String message);
    }

    public enum ResultCode {
        OK, EC_LICENSE_EXPIRE, EC_LICENSE_NOT_FOUND, EC_LICENSE_INVALID
    }
}
