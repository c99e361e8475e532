/*
 * Wraps a native face liveness algorithm behind one shared instance. init stores the context, app
 * id and callback, then runs an authorization chain on a background executor and posts the outcome
 * to the main thread. The chain tries the algorithm's own init first, then local authorization,
 * then a license string set through setLicense, then a license file under FACE_DIR. The detection
 * methods turn NV21 or RGB24 frames, or a detected FaceInfo, into a FaceLiveInfo whose score is
 * compared against liveThreshold. isInitOk is written by the callback helpers on the worker thread
 * and can be read by callers on any thread.
 */
package com.meldavik.face.api;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;

import com.meldavik.face.model.FaceInfo;
import com.meldavik.face.model.FaceLiveInfo;
import com.meldavik.utils.CustomUtil;
import com.meldavik.utils.ExecutorServiceUtll;
import com.meldavik.utils.FileUtils;
import com.meldavik.utils.Logs;
import com.meldavik.utils.SharedPreferenceUtil;
import com.meldavik.utils.UniqueType;
import com.meldavik.yuvtorgb.ImageNdk;
import com.ralvovan.facespoof.Algorithm;

import java.io.File;

/**
 * 人脸检活
 */

public class FaceLiveApi {

    //tcy para, 参数不正确
    public static final int TCY_PARA = -3;

    /**
     * Root folder for the device info file and the license file; the background init creates it
     * before the native call writes into it.
     */
    public static final String FACE_DIR = Environment.getExternalStorageDirectory() + "/MeldaVik_Face";
    private static final String FACE_DEVICE_INFO_NAME = "MeldaVik_Face_Device";
    private static final String FACE_LICENSE_NAME = "MeldaVik_Face_License.dat";
    private static final String FACE_LICENSE_PATH = FACE_DIR + File.separator + FACE_LICENSE_NAME;
    private static final String FACE_DEVICE_INFO_PATH = FACE_DIR + File.separator + FACE_DEVICE_INFO_NAME;

    private String VERSION = "sslive_version";
    private static FaceLiveApi sInstance = null;
    private final String TAG = FaceLiveApi.class.getSimpleName();
    private Context mContext;
    private String mAppId;// 算法授权
    private String mVersion;
    private String mUniqueId;
    private String mLicense;
    private Handler mHandler;
    private UniqueType mUniqueType = UniqueType.ANDROID_ID;
    private Algorithm mAlgorithm;
    private FaceLiveCallback mFaceLiveCallback;
    /**
     * Set true only by successCallback and false only by errorCallback; the detection methods
     * below do not consult it.
     */
    private boolean isInitOk = false;
    /**
     * A score must be strictly above this to count as live: with 0.70, a score of 0.70 is not live
     * and 0.71 is.
     */
    private float liveThreshold = 0.70f;

    /**
     * Created lazily on the first call; every setting and all init state live on this one shared
     * object.
     */
    public static FaceLiveApi getInstance() {
        if (sInstance == null) {
            sInstance = new FaceLiveApi();
        }
        return sInstance;
    }

    public String getVersion() {
        return mVersion;
    }

    public String getUniqueId() {
        return mUniqueId;
    }

    /**
     * If the first algorithm init fails, the background init replaces this value with
     * FaceConfig.getUniqueId, so a value set here does not reach authorization.
     */
    public void setUniqueId(String uniqueId) {
        mUniqueId = uniqueId;
    }

    /**
     * init(Context, String, FaceLiveCallback) overwrites mAppId with its own argument, so a value
     * set here before init is lost.
     */
    public void setAppId(String appId) {
        mAppId = appId;
    }

    public void setUniqueType(UniqueType uniqueType) {
        mUniqueType = uniqueType;
    }

    /**
     * Read only by the background init, and only when non-empty, so it must be set before init is
     * called to take part in authorization.
     */
    public void setLicense(String license) {
        this.mLicense = license;
    }

    /**
     * 设值检活回调接口
     *
     * @param faceLiveCallback
     */
    public void setFaceLiveCallback(FaceLiveCallback faceLiveCallback) {
        this.mFaceLiveCallback = faceLiveCallback;
    }

    public float getLiveThreshold() {
        return liveThreshold;
    }

    /**
     * 设置活体得分阈值，默认 0.7f
     *
     * @param liveThreshold
     */
    public void setLiveThreshold(float liveThreshold) {
        this.liveThreshold = liveThreshold;
    }

    public boolean isInitOk() {
        return isInitOk;
    }

    /**
     * 初始化（必须）
     * 授权在后台线程中执行，结果通过回调在主线程返回
     *
     * @param context              上下文
     * @param appid                授权appid  选填
     * @param faceLiveCallback     检活回调接口 选填
     */
    public synchronized void init(Context context, String appid, FaceLiveCallback faceLiveCallback) {
        // A null context reports TCY_PARA and returns before any field is stored.
        if (context == null) {
            errorCallback(TCY_PARA, "context is null");
            return;
        }
        // 设置检活SDK版本号
        setVersion();
        mContext = context;
        // Bound to the main looper, so both callback helpers deliver onSuccess and onError on the
        // main thread.
        mHandler = new Handler(mContext.getMainLooper());
        // 必须初始化  传入上下文
        SharedPreferenceUtil.getInstance().init(mContext);
        mAppId = appid;
        mFaceLiveCallback = faceLiveCallback;
        // The lock covers only this setup; authorization finishes after init returns, so isInitOk
        // still holds its previous value at that point.
        ExecutorServiceUtll.execute(new Runnable() {
            @Override
            public void run() {
                init();
            }
        });
    }

    /**
     * 初始化检活授权
     */
    private void init() {
        // Runs on the executor thread, and each path through it ends in exactly one
        // successCallback or errorCallback.
        mAlgorithm = Algorithm.getInstance(mContext);
        int ret;
        // 检测是否自带相机 如果自带 不需要授权
        ret = mAlgorithm.init();
        if (ret == 0) {
            Logs.i(TAG, "meldavik camera...");
            successCallback();
        } else {
            // uid 检测
            mUniqueId = FaceConfig.getUniqueId(mContext);
            // An empty unique id stops the chain with TCY_PARA; an empty app id stops it with -4.
            if (TextUtils.isEmpty(mUniqueId)) {
                errorCallback(TCY_PARA, "uniqueId is empty");
                return;
            }
            Logs.i(TAG, "UniqueId:" + mUniqueId);
            //授权id检测
            if (TextUtils.isEmpty(mAppId)) {
                errorCallback(-4, "appid is empty");
                return;
            }
            // 生成设备信息
            byte[] byIo = new byte[10240];
            FileUtils.makeFolders(FACE_DIR);
            ret = Algorithm.kCoolEnterX(3, mAppId, FACE_DIR, mUniqueId, null, byIo);
            String deviceInfo = CustomUtil.byteToString(byIo);
            Logs.i(TAG, "设备信息码 ret:" + ret + " " + deviceInfo);
            if (ret >= 0) {
                // Each unique id gets its own file, for example MeldaVik_Face_Device_<uid>.dat
                // under FACE_DIR.
                String deviceInfoPath = FACE_DIR + File.separator + FACE_DEVICE_INFO_NAME + "_" + mUniqueId + ".dat";
                FileUtils.writeFile(deviceInfoPath, deviceInfo);
            } else {
                Logs.e("MeldaVikEnter 3 ret:" + ret);
            }
            // 本地授权
            ret = Algorithm.kCoolEnterX(1, mAppId, FACE_DIR, mUniqueId, null, new byte[16]);
            if (ret >= 0) {
                Logs.i(TAG, "MeldaVikEnter 1 ret:" + ret);
                ret = mAlgorithm.init();
                if (ret == 0) {
                    successCallback();
                } else {
                    errorCallback(ret, "初始化算法失败");
                }
            } else {
                Logs.e("MeldaVikEnter 1 ret:" + ret);
                // 网络授权
                if (!TextUtils.isEmpty(mLicense)) {
                    ret = Algorithm.kCoolEnterX(4, mAppId, FACE_DIR, mUniqueId, null, mLicense.getBytes());
                    Logs.i(TAG, "授权信息长度：" + mLicense.length());
                }
                if (ret >= 0) {
                    ret = mAlgorithm.init();
                    if (ret == 0) {
                        successCallback();
                    } else {
                        errorCallback(ret, "初始化算法失败");
                    }
                } else {
                    // 读取本地 license using...
                    File file = new File(FACE_LICENSE_PATH);
                    if (!file.exists()) {
                        errorCallback(ret, "Network Authorization Failure");
                        return;
                    }
                    // 读取 license
                    StringBuilder stringBuilder = FileUtils.readFile(FACE_LICENSE_PATH, "utf8");
                    // 读取本地 license
                    ret = mAlgorithm.kCoolEnterX(4, mAppId, FACE_DIR, mUniqueId, null, stringBuilder.toString().getBytes());
                    Logs.i(TAG, "授权信息长度：" + stringBuilder.length());
                    // The file's text goes through the same mode 4 call as the license string, and
                    // a non-negative result still needs algorithm init to return 0.
                    if (ret >= 0) {
                        ret = mAlgorithm.init();
                        if (ret == 0) {
                            successCallback();
                        } else {
                            errorCallback(ret, "初始化算法失败");
                        }
                    } else {
                        errorCallback(ret, "Local Authorization Failure");
                    }
                }
            }
        }
    }

    /**
     * set FaceliveSdk version
     */
    private void setVersion() {
        int[] nMbsz = new int[1];
        int[] nMath = new int[1];
        short[] nAvrsn = new short[4];
        Algorithm.Version(nMbsz, nMath, nAvrsn);
        mVersion = nAvrsn[0] + "." + nAvrsn[1] + "." + nAvrsn[2] + "." + nAvrsn[3];
        Logs.i(TAG, "Version:" + mVersion);
    }

    /**
     * 大图检活
     * 输入NV21数据 直接裁人脸 检活
     *
     * @param nv21        图片NV21数据
     * @param imageWidth  图片宽
     * @param imageHeight 图片高
     * @param orientation 图片方向
     * @return 人脸相关信息
     */
    public FaceLiveInfo nirLiveByNV21(byte[] nv21, int imageWidth, int imageHeight, int orientation) {
        // Passes colorFlag 0 to the general NV21 path.
        return nirDetectByNV21(nv21, 0, imageWidth, imageHeight, orientation);
    }

    /**
     * 直接输入NV21进行红外检活方法  直接裁人脸 检活
     *
     * @param nv21        相机原始数据
     * @param imageWidth  宽度
     * @param imageHeight 高度
     * @param orientation 相机方向
     * @return 返回人臉相关信息
     */
    @Deprecated
    public FaceLiveInfo nirDetectByNV21(byte[] nv21, int colorFlag, int imageWidth, int imageHeight, int orientation) {
        FaceLiveInfo faceLiveInfo = new FaceLiveInfo();
        // Null input returns a default FaceLiveInfo without calling the algorithm.
        if (nv21 == null) {
            return faceLiveInfo;
        }
        // Three bytes per pixel, so a 640x480 frame needs 921600 bytes.
        byte[] rgb24 = new byte[imageWidth * imageHeight * 3];
        int[] wh = new int[]{imageWidth, imageHeight};
        ImageNdk.nativeNV21ToRGB24(nv21, rgb24, wh, orientation);
        // The width and height come back out of wh after conversion rather than from the
        // arguments, so the native call can change them for the given orientation.
        return nirDetectByRGB24(rgb24, colorFlag, wh[0], wh[1]);
    }

    /**
     * 红外检活比对方法
     * <p>接收rgb24格式数据,图片数据是每个像素点三个字节值,分别是bgr 彩图imageType 0, 灰度图imageType 1</p>
     *
     * @param faceInfo        人证比对人脸数据信息
     */
    public FaceLiveInfo nirLive(FaceInfo faceInfo) {
        FaceLiveInfo faceLiveInfo = new FaceLiveInfo();
        // A null FaceInfo, or one without faces, returns a default FaceLiveInfo without calling
        // the algorithm.
        if (faceInfo == null) {
            return faceLiveInfo;
        }
        if (!faceInfo.isHasFaces()) {
            return faceLiveInfo;
        }
        long startTime = System.currentTimeMillis();
        // 人脸框
        int[] faceRect = faceInfo.getFaceList().get(0).getFaceRect();
        // 人脸关键点
        int[] points = faceInfo.getFaceList().get(0).getFacePoints();
        // Only the first detected face is used; its rectangle is passed as input. The landmark
        // array must hold at least 112 values, and in this method the eye points are only logged.
        int result = Algorithm.nir(faceInfo.getRgb24(), 0, faceInfo.getWidth(), faceInfo.getHeight(), faceRect, 40, faceLiveInfo.getScore(), faceLiveInfo.getFeature());
        int[] eyePoint = new int[]{
                points[110], points[111],// r_right_eye_x,r_right_eye_y;
                points[104], points[105]//r_left_eye_x,r_left_eye_y;
        };
        faceLiveInfo.setLiveAlgRs(result);
        double feature[] = faceLiveInfo.getFeature();
        int rect[] = faceLiveInfo.getFaceRect();
        float score = faceLiveInfo.getScore()[0];
        boolean isReal = score > liveThreshold;// 得分超过阈值判定为真人
        faceLiveInfo.setLive(isReal);
        // Each result rectangle entry is the feature value at the same index, truncated toward
        // zero (12.9 becomes 12). The logs read feature up to index 17, so that array must hold at
        // least 18 entries.
        for (int i = 0; i < rect.length; i++) {
            rect[i] = (int) feature[i];
        }
        Logs.i(TAG, "eyePoints [" + eyePoint[0] + ", " + eyePoint[1] + ", " + eyePoint[2] + ", " + eyePoint[3] + "]");
        Logs.i(TAG, "faceRect [x:" + rect[0] + " y:" + rect[1] + " w:" + rect[2] + " h:" + rect[3] + "]");
        Logs.d(TAG, "x:" + faceRect[0] + " y:" + faceRect[1] + " w:" + faceRect[2] + " h:" + faceRect[3]);
        Logs.i(TAG, "x:" + feature[0] + " y:" + feature[1] + " w:" + feature[2] + " h:" + feature[3] + " feature[14]:" + feature[14] + " feature[15]:" + feature[15] + " feature[16]:" + feature[16] + " feature[17]:" + feature[17]);
        Logs.d(TAG, "检活时间：" + (System.currentTimeMillis() - startTime) + "ms");
        Logs.d(TAG, "score:" + score);
        return faceLiveInfo;
    }

    /**
     * 红外检活比对方法   使用瞳孔坐标检活
     * <p>接收rgb24格式数据,图片数据是每个像素点三个字节值,分别是bgr 彩图imageType 0, 灰度图imageType 1</p>
     *
     * @param faceInfo 人脸数据信息
     */
    public FaceLiveInfo nirLiveByEyes(FaceInfo faceInfo) {
        FaceLiveInfo faceLiveInfo = new FaceLiveInfo();
        if (faceInfo == null) {
            return faceLiveInfo;
        }
        if (!faceInfo.isHasFaces()) {
            return faceLiveInfo;
        }
        long startTime = System.currentTimeMillis();
        int[] faceRect = faceInfo.getFaceList().get(0).getFaceRect();
        int[] points = faceInfo.getFaceList().get(0).getFacePoints();
        // Four ints, the right eye x and y first and then the left eye x and y. They are passed to
        // nirUseLandmarks in place of a face rectangle.
        int[] eyePoint = new int[]{
                points[110], points[111],// r_right_eye_x,r_right_eye_y;
                points[104], points[105]//r_left_eye_x,r_left_eye_y;
        };
        int result = Algorithm.nirUseLandmarks(
                faceInfo.getRgb24(),
                0,
                faceInfo.getWidth(),
                faceInfo.getHeight(),
                eyePoint,
                faceLiveInfo.getScore(),
                faceLiveInfo.getFeature());
        faceLiveInfo.setLiveAlgRs(result);
        double feature[] = faceLiveInfo.getFeature();
        int rect[] = faceLiveInfo.getFaceRect();
        float score = faceLiveInfo.getScore()[0];
        boolean isReal = score > liveThreshold;// 得分超过阈值判定为真人
        faceLiveInfo.setLive(isReal);
        for (int i = 0; i < rect.length; i++) {
            rect[i] = (int) feature[i];
        }
        Logs.i(TAG, "eyePoints [" + eyePoint[0] + ", " + eyePoint[1] + ", " + eyePoint[2] + ", " + eyePoint[3] + "]");
        Logs.i(TAG, "faceRect [x:" + rect[0] + " y:" + rect[1] + " w:" + rect[2] + " h:" + rect[3] + "]");
        Logs.d(TAG, "x:" + faceRect[0] + " y:" + faceRect[1] + " w:" + faceRect[2] + " h:" + faceRect[3]);
        Logs.i(TAG, "x:" + feature[0] + " y:" + feature[1] + " w:" + feature[2] + " h:" + feature[3] + " feature[14]:" + feature[14] + " feature[15]:" + feature[15] + " feature[16]:" + feature[16] + " feature[17]:" + feature[17]);
        Logs.d(TAG, "检活时间：" + (System.currentTimeMillis() - startTime) + "ms");
        Logs.d(TAG, "score:" + score);
        return faceLiveInfo;
    }

    /**
     * 红外检活方法
     * <p>接收rgb24格式数据,图片数据是每个像素点三个字节值,分别是bgr 1:输入图像有效宽 2: imageType 0, 灰度图imageType 1;</p>
     *
     * @param rgb24 人脸数据
     * @param width    图片宽
     * @param height   图片高
     */
    public FaceLiveInfo nirDetectByRGB24(byte[] rgb24, int colorFlag, int width, int height) {
        FaceLiveInfo faceLiveInfo = new FaceLiveInfo();
        if (rgb24 == null) {
            return faceLiveInfo;
        }
        long startTime = System.currentTimeMillis();
        // Unlike nirLive, this passes the result object's own rectangle array to nir, and that
        // array is then overwritten from feature below.
        int result = Algorithm.nir(rgb24, colorFlag, width, height, faceLiveInfo.getFaceRect(), 40, faceLiveInfo.getScore(), faceLiveInfo.getFeature());
        faceLiveInfo.setLiveAlgRs(result);
        double feature[] = faceLiveInfo.getFeature();
        int rect[] = faceLiveInfo.getFaceRect();
        float score = faceLiveInfo.getScore()[0];
        boolean isReal = score > liveThreshold;// 得分超过阈值判定为真人
        faceLiveInfo.setLive(isReal);
        // Keeps a reference to the caller's buffer.
        faceLiveInfo.setRgb24(rgb24);
        for (int i = 0; i < rect.length; i++) {
            rect[i] = (int) feature[i];
        }
        Logs.i(TAG, "x:" + rect[0] + " y:" + rect[1] + " w:" + rect[2] + " h:" + rect[3]);
        Logs.i(TAG, "x:" + feature[0] + " y:" + feature[1] + " w:" + feature[2] + " h:" + feature[3] + " feature[14]:" + feature[14] + " feature[15]:" + feature[15] + " feature[17]:" + feature[17]);
        Logs.d(TAG, "检活时间：" + (System.currentTimeMillis() - startTime) + "ms");
        Logs.d(TAG, "score:" + score);
        return faceLiveInfo;
    }

    private void successCallback() {
        // The flag is set before the post. With no callback, the flag is the only result.
        isInitOk = true;
        if (mFaceLiveCallback != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mFaceLiveCallback.onSuccess();
                }
            });
        }
    }

    private void errorCallback(final int errorCode, final String msg) {
        // The error code and message are final so that the posted Runnable can read them on the
        // main thread.
        isInitOk = false;
        if (mFaceLiveCallback != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mFaceLiveCallback.onError(errorCode, msg);
                }
            });
        }
    }

    /**
     * Each init call reports through exactly one of these methods. A null context gives an
     * immediate onError, and otherwise one of them follows the background authorization chain.
     */
    public interface FaceLiveCallback {
        /**
         * 回调成功
         */
        void onSuccess();

        /**
         * 回调失败
         *
         * @param errorCode
         * @param msg
         */
        void onError(int errorCode, String msg);
    }
}
