/*
 * Wraps a native face-recognition engine in a lazily created singleton that authorizes the device,
 * creates per-task handles, extracts feature vectors from bitmaps or RGB buffers, and scores pairs
 * of features. The public init checks its arguments, asks the engine for a device info code and
 * writes it under FACE_DIR, then runs auth on a worker thread. auth tries the existing
 * authorization, then the license from setLicense, then the license file, and on the first success
 * calls the private init. That init loads the model data once and fills the caller's handle array,
 * which is mirrored in multithreadValue. Each extraction or comparison checks isInitOk and looks
 * up its handle in that array before calling the engine, and deInit releases handles until none
 * remain.
 */
package com.meldavik.face.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.meldavik.face.api.interfaces.FaceInterface;
import com.meldavik.face.api.library.FaceRecognizeAlgorithm;
import com.meldavik.utils.CustomUtil;
import com.meldavik.utils.ExecutorServiceUtll;
import com.meldavik.utils.FileUtils;
import com.meldavik.utils.ImageTools;
import com.meldavik.utils.Logs;
import com.meldavik.utils.UniqueType;
import com.meltavik.face.SsNow;

import java.io.File;

public class FaceRecognize extends FaceInterface {
    /**
     * Built from the external storage root when the class loads. The public init creates this
     * directory before its first engine call, and every authorization call receives it as the
     * working directory.
     */
    public final static String FACE_DIR = Environment.getExternalStorageDirectory() + "/MeldaVik_Face"; //人脸识别算法鉴权目录
    // 该目录下的EyeCool_Face_License.dat文件记录本地鉴权信息

    // 记录鉴权信息的文件
    private static final String FACE_LICENSE_NAME = "MeldaVik_Face_License.dat";
    /**
     * auth reads this file only as its last fallback; if the file is absent, the error carries the
     * return code of the previous attempt.
     */
    private static final String FACE_LICENSE_PATH = FACE_DIR + File.separator + FACE_LICENSE_NAME;
    // 保存设备信息的文件
    private static final String FACE_DEVICE_INFO_NAME = "MeldaVik_Face_Device";
    private static final String FACE_DEVICE_INFO_PATH = FACE_DIR + File.separator + FACE_DEVICE_INFO_NAME;
    // 默认最大2个任务
    private static int THREAD_MAX_NUM = 2;
    // 记录正在使用的任务数
    private static int currentThreadNum = 0;

    /**
     * Starts at 1552 and is replaced by the non-negative result of the engine's init. It sets the
     * size of every feature buffer and is the minimum length accepted for Base64 strings in
     * compareFeature, measured in encoded characters rather than decoded bytes.
     */
    private static int featureLength = 1552;

    /**
     * The constructor is public, so other instances can exist; they share the static thread limit,
     * currentThreadNum and featureLength with this one.
     */
    private static FaceRecognize instance = null;
    /**
     * Stays null until the public init runs, so both callback helpers depend on that call having
     * happened first.
     */
    private Handler mHandler;
    // 记录当前使用的任务
    private long[] multithreadValue = new long[THREAD_MAX_NUM];

    private Context mContext;
    private String mAppId;
    private String mUniqueId;

    private FaceCallback mFaceCallback;

    private boolean isInitOk = false;

    private FaceRecognizeAlgorithm mFaceRecognizeAlgorithm = null;

    private String mLicense;

    // 判断是否已经加载过dat文件
    private boolean mHasLoadDat = false;

    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public static synchronized FaceRecognize getInstance() {
        if (instance == null) {
            instance = new FaceRecognize();
        }
        return instance;
    }

    /**
     * Returns the live array itself, so writing to it changes which handles the lookups in the
     * feature and compare methods accept.
     */
    public long[] getMultithreadValue() {
        return multithreadValue;
    }

    /**
     * Same effect as setThreadMaxNum.
     */
    @Deprecated
    public void setTHREAD_MAX_NUM(int threadMaxNum) {
        FaceRecognize.THREAD_MAX_NUM = threadMaxNum;
        this.multithreadValue = new long[FaceRecognize.THREAD_MAX_NUM];
    }

    /**
     * Replaces the handle array with a new zero-filled one, dropping any recorded handles, and
     * changes the static limit for every instance. Call it before init: after setThreadMaxNum(4),
     * an init array of length 3 passes the length check, but length 5 fails with -1.
     */
    public void setThreadMaxNum(int threadMaxNum) {
        FaceRecognize.THREAD_MAX_NUM = threadMaxNum;
        this.multithreadValue = new long[FaceRecognize.THREAD_MAX_NUM];
    }

    private final String TAG = getClass().getName();

    /**
     * The model data is not loaded here; init loads it later through loadFaceDat.
     */
    public FaceRecognize() {
        mFaceRecognizeAlgorithm = new FaceRecognizeAlgorithm();
    }

    public FaceRecognizeAlgorithm getFaceRecognizeAlgorithm() {
        return mFaceRecognizeAlgorithm;
    }

    /**
     * loadFaceDat is only invoked while mHasLoadDat is false, that is, before the first successful
     * load or after deInit has released every handle.
     */
    public void setFaceDatPath(String datPath){
        if (mFaceRecognizeAlgorithm != null){
            mFaceRecognizeAlgorithm.setFaceDatPath(datPath);
        }
    }

    /**
     * Both methods run on the main thread through mHandler. onError receives -1, -3 or -4 from the
     * argument checks, or the engine's negative return code.
     */
    public interface FaceCallback {
        void onSuccess();
        void onError(int code, String message);
    }

    public String getVersion(){
        return mFaceRecognizeAlgorithm.getVersion();
    }

    public String getUniqueId() {
        return mUniqueId;
    }

    /**
     * The public init overwrites this with FaceConfig.getUniqueId(context), so a value set before
     * init is replaced.
     */
    public void setUniqueId(String uniqueId) {
        this.mUniqueId = uniqueId;
    }

    /**
     * The public init overwrites this with its appId argument.
     */
    public void setAppId(String appId) {
        this.mAppId = appId;
    }

    public void setUniqueType(UniqueType uniqueType) {
        FaceConfig.setUniqueType(uniqueType);
    }

    /**
     *  设置授权码，鉴权时使用
     */
    public void setLicense(String license) {
        // auth reads the license only after the first authorization check fails, so it must be set
        // before the background auth task starts.
        this.mLicense = license;
    }

    /**
     * Set by successCallback, and cleared by errorCallback and by deInit once the last handle is
     * released.
     */
    public boolean isInitOk(){
        return isInitOk;
    }

    /**
     * 初始化资源
     *
     * @param context             上下文
     * @param appId               授权appId
     * @param multithreadSupport  多任务支持（数组长度不要超过最大任务数）
     * @param faceCallback        初始化回调
     */
    public synchronized void init(final Context context, String appId, final long[] multithreadSupport, FaceCallback faceCallback) {
        this.mFaceCallback = faceCallback;
        mHandler = new Handler(Looper.getMainLooper());
        // Argument failures stop init before anything is written to storage or sent to the engine.
        if (context == null) {
            errorCallback(-3, "context is null");
            return;
        }
        if (multithreadSupport == null) {
            errorCallback(-3, "multithreadSupport is null");
            return;
        }
        this.mContext = context;
        this.mAppId = appId;
        int ret = 0;

        // The unique id is checked before the appId, so when both are missing the caller receives
        // -3, not -4.
        mUniqueId = FaceConfig.getUniqueId(context);
        if(TextUtils.isEmpty(mUniqueId)) {
            errorCallback(-3, "uniqueId is empty");
            return;
        }

        Logs.i(TAG, "UniqueId:" + mUniqueId);

        if (TextUtils.isEmpty(mAppId)) {
            errorCallback(-4, "appid is empty");
            return;
        }

        // The engine writes the device info code into this 10240-byte buffer, which byteToString
        // then turns into text.
        byte[] deviceInfoBuffer = new byte[10240];
        FileUtils.makeFolders(FACE_DIR);
        // 模式3：获取设备信息码
        ret = SsNow.MeldaVikEnter(3, mAppId, FACE_DIR, mUniqueId, null, deviceInfoBuffer);
        String deviceInfo = CustomUtil.byteToString(deviceInfoBuffer);
        Logs.i(TAG, "设备信息码 ret：" + ret + " " + deviceInfo);
        if(ret >=0 ) {
            // The file name includes the unique id, so for an id "abc" it is
            // MeldaVik_Face_Device_abc.dat under FACE_DIR. If the call fails, the failure is only
            // logged and init still goes on to auth.
            FileUtils.writeFile(FACE_DIR + File.separator + FACE_DEVICE_INFO_NAME + "_"  + mUniqueId + ".dat", deviceInfo);
        } else {
            Logs.e("MeldaVikEnter 3 ret:" + ret);
        }

        // init returns at once and reports its outcome only through the callback. Both init and
        // auth are synchronized on this instance, so auth cannot start until this call has
        // returned.
        ExecutorServiceUtll.execute(new Runnable(){

            @Override
            public void run() {
                auth(context, multithreadSupport);
            }
        });
    }

    /**
     * Tries three ways to authorize, in order, and moves to the private init on the first
     * non-negative result. If all of them fail, it reports an error instead.
     */
    private synchronized void auth(final Context context, final long[] multithreadSupport) {
        int ret = 0;
        // 模式1：验证设备信息码
        ret = SsNow.MeldaVikEnter(1, mAppId, FACE_DIR, mUniqueId, null, new byte[16]);
        if (ret >= 0) { // 验证设备信息码
            Logs.i(TAG, "MeldaVikEnter 1 ret:" + ret);
            init(context, multithreadSupport);
            return;
        } else {
            Logs.e("MeldaVikEnter 1 ret:" + ret);
        }
        // With no license set, ret keeps the failing mode-1 value, so the check below fails and
        // control falls through to the license file.
        if (!TextUtils.isEmpty(mLicense)) {
            // 模式4：更新授权码
            ret = SsNow.MeldaVikEnter(4, mAppId, FACE_DIR, mUniqueId, null, mLicense.getBytes()); // 更新授权码
            Logs.i(TAG, "授权信息长度：" + mLicense.length());
        }
        if (ret >= 0) {
            init(context, multithreadSupport);
            return;
        }

        {   // 本地鉴权
            File licenseFile = new File(FACE_LICENSE_PATH);
            if (!licenseFile.exists()){
                errorCallback(ret, "Network Authorization Failure");
                return;
            }
            // The file is read as UTF-8 but sent with getBytes(), which uses the platform default
            // charset.
            StringBuilder licenseStr = FileUtils.readFile(FACE_LICENSE_PATH, "utf8"); // 读授权码文件
            ret = SsNow.MeldaVikEnter(4, mAppId, FACE_DIR, mUniqueId, null, licenseStr.toString().getBytes());
            Logs.i(TAG, "授权信息长度：" + licenseStr.length());
            if(ret >=0 ) {
                init(context, multithreadSupport);
                return;
            }
        }

        errorCallback(ret, "Local Authorization Failure");
    }


    /**
     * Reached only after authorization has succeeded, from auth, or directly from TESO_Init.
     */
    private synchronized void init(final Context context, final long[] multithreadSupport){
        int ret = 0;

        // Uses the static limit, so the caller's array may be no longer than the current handle
        // array.
        if(multithreadSupport.length > THREAD_MAX_NUM){
            Logs.i(TAG, "init only support " + THREAD_MAX_NUM + " thread max !!!");
            errorCallback(-1, "init only support "  + THREAD_MAX_NUM + " thread max !!!");
            return;
        }

        // A repeated init creates no new handles. It copies the recorded ones into the caller's
        // array, so if the first init used one slot and the second passes two, the second slot
        // receives 0.
        if (isInitOk) {
            Logs.i(TAG, "init multi times !!!");
            for(int i =0; i< multithreadSupport.length; i++){
                multithreadSupport[i] = multithreadValue[i];
            }
            successCallback();
            return;
        }

        // Sets how many slots the handle lookups and deInit scan.
        currentThreadNum = multithreadSupport.length;

        for (int i = 0; i < multithreadSupport.length; i++) {
            multithreadValue[i] = 0;
        }

        /*
        开始加载dat文件(第一次)
         */
        if (!mHasLoadDat) {
            // When the data is already loaded, ret stays 0 and passes the check below. A result of
            // 0 also passes but leaves mHasLoadDat false, so the next init loads again.
            ret = mFaceRecognizeAlgorithm.loadFaceDat(context);
            if (ret > 0) {
                mHasLoadDat = true;
            }
        }

        if (ret < 0) {
            Logs.e(TAG, "load dat fail:" + ret);
            errorCallback(ret, "load dat fail:" + ret);
            return;
        }

        // The engine fills multithreadSupport with handles, which are then copied into
        // multithreadValue. Its non-negative result becomes featureLength; for example, 1552 gives
        // 1552-byte feature buffers.
        ret = mFaceRecognizeAlgorithm.init(multithreadSupport);
        Logs.i(TAG, "multithread init:" + ret);
        if (ret >= 0) {
            isInitOk = true;
            featureLength = ret;
            for (int i = 0; i < multithreadSupport.length; i++) {
                multithreadValue[i] = multithreadSupport[i];
            }
            successCallback();
        } else {
            errorCallback(ret, "init fail");
        }
    }

    /**
     * Does nothing unless init has succeeded. It zeroes the first slot that matches the handle and
     * calls the engine's deinit even when no slot matched.
     */
    public synchronized void deInit(long currentThread){
        if (isInitOk) {
            Logs.i(TAG, "清除指定资源" + currentThread);
            // 清除某一个任务
            for (int i = 0; i < currentThreadNum; i++) {
                if (multithreadValue[i] == currentThread) {
                    multithreadValue[i] = 0;
                    break;
                }
            }

            mFaceRecognizeAlgorithm.deinit(currentThread);

            // 检测任务是否全部清除, 全部清除, 则卸载dat文件
            boolean isAllThreadExit = true;
            for (int i = 0; i < currentThreadNum; i++) {
                if (multithreadValue[i] != 0) {
                    isAllThreadExit = false;
                }
            }

            if (isAllThreadExit) {
                // Unloads through mContext, which the public init saved; afterwards a new init
                // reloads the data file.
                mFaceRecognizeAlgorithm.unloadAssetFile(mContext);
                mHasLoadDat = false;
                isInitOk = false;
                Logs.i(TAG, "所有资源均卸载");
            }
        }
    }

    /**
     * Callbacks are posted to the main looper through mHandler, which init creates before its
     * checks, so that their errors reach the given callback too.
     */
    private void successCallback() {
        // Also runs on the repeated-init path, which leaves the flag set.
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

    /**
     * Any failed init call, even one failing an argument check, clears a flag set by an earlier
     * success, so later extraction calls throw EFACE_ERROR_INITFAILED until an init succeeds.
     */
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

    /**
     *
     * @param imageBitmap 人脸图片 Bitmap
     * @param currentThread init 生成的任务
     * @return 人脸特征值 base 64编码
     * @throws FaceException
     */
    public String getFaceFeatureByBitmap(Bitmap imageBitmap, long currentThread) throws FaceException {
        // A null result means the engine found no feature. NO_WRAP gives one line; a 1552-byte
        // feature encodes to 2072 characters.
        byte[] feature = getFaceFeatureBinByBitmap(imageBitmap, currentThread);
        if(feature == null) {
            return null;
        }
        return Base64.encodeToString(feature, Base64.NO_WRAP);
    }

    /**
     *  使用默认的单任务 , 不推荐
     * @param imageBitmap 人脸图片 Bitmap
     * @return 人脸特征值 base 64编码
     * @throws FaceException
     */
    public String getFaceFeatureByBitmap(Bitmap imageBitmap) throws FaceException {
        // Uses slot 0, which fails the handle check with TCY_PARA while that slot is 0, before
        // init or after it has been released.
        return getFaceFeatureByBitmap(imageBitmap, multithreadValue[0]);
    }

    public byte[] getFaceFeatureBinByBitmap(Bitmap imageBitmap) throws FaceException {
        return getFaceFeatureBinByBitmap(imageBitmap, multithreadValue[0]);
    }

    /**
     * @param imageBitmap 人脸图片 Bitmap
     * @param currentThread init 生成的任务
     * @return 特征值byte数组
     * @throws FaceException
     */

    public byte[] getFaceFeatureBinByBitmap(Bitmap imageBitmap, long currentThread) throws FaceException {
        // The checks run in order: init state, null bitmap, then whether the handle is non-zero
        // and recorded.
        if(!isInitOk) {
            throw new FaceException(FaceException.EFACE_ERROR_INITFAILED);
        }
        byte[] feature = null;
        if (imageBitmap == null) {
            throw new FaceException(FaceException.TCY_PARA);
        }

        boolean isThreadExist = false;
        // Only the first currentThreadNum slots are searched, so a handle lying beyond them is
        // rejected.
        for (int i = 0; i < currentThreadNum; i++) {
            if (multithreadValue[i] == currentThread) {
                isThreadExist = true;
                break;
            }
        }
        if(!isThreadExist || currentThread == 0){
            Logs.e(TAG,  "currentThreadNum 不是init 生成的");
            throw new FaceException(FaceException.TCY_PARA);
        }
        // Each call allocates a new buffer, so the returned array is never shared between calls.
        feature = new byte[featureLength];
        // Used only for logging; for 640x480 with 4 bytes per pixel it is 1228800.
        int imageSize = imageBitmap.getHeight() * imageBitmap.getWidth() * ImageTools.getBytesPerPixel(imageBitmap.getConfig());

        if(imageBitmap == null) {
            Logs.e(TAG, "image bitmap is null, please check imageBitmap");
            return null;
        }
        Logs.d(TAG, "imageBitmap size is  " + imageSize);
        Logs.d(TAG, "bitmap.getWidth() " + imageBitmap.getWidth());
        Logs.d(TAG, "bitmap.getHeight() " + imageBitmap.getHeight());

        // Only a positive result counts as success; zero or a negative value gives null, not an
        // exception.
        int result = mFaceRecognizeAlgorithm.getFeature(feature, imageBitmap, currentThread);
        Log.i(TAG, "result=" + result);
        if (result > 0) {
            Logs.i(TAG, "GetFaceFeature success!" + feature.length);
            return feature;
        } else {
            Logs.e(TAG, "can not get a feature from this bitmap!");
            return null;
        }
    }


    /**
     * @param data     源图片，必须是rgb格式
     * @param width    宽度
     * @param height   高度
     * @param currentThread init 生成的任务
     * @return 人脸特征 base 64编码
     * @throws FaceException
     */
    public String getFaceFeatureByRGB(byte[] data, int width, int height, long currentThread) throws FaceException {
        byte[]  feature = getFaceFeatureBinByRGB(data, width, height, currentThread);
        if(feature == null){
            return null;
        }
        return Base64.encodeToString(feature, Base64.NO_WRAP);
    }

    /**
     *  使用默认的单任务  不推荐
     */
    public String getFaceFeatureByRGB(byte[] data, int width, int height) throws FaceException {
        return getFaceFeatureByRGB(data, width, height, multithreadValue[0]);
    }

    /**
     *
     * @param data     源图片，必须是rgb格式
     * @param width    宽度
     * @param height   高度
     * @return 人脸特征值
     * @throws FaceException
     */
    public byte[] getFaceFeatureBinByRGB(byte[] data, int width, int height) throws FaceException {
        return getFaceFeatureBinByRGB(data, width, height, multithreadValue[0]);
    }

    /**
     *
     * @param data     源图片，必须是rgb格式
     * @param width    宽度
     * @param height   高度
     * @param currentThread init 生成的任务
     * @return 人脸特征值
     * @throws FaceException
     */
    public byte[] getFaceFeatureBinByRGB(byte[] data, int width, int height, long currentThread) throws FaceException {
        if(!isInitOk) {
            throw new FaceException(FaceException.EFACE_ERROR_INITFAILED);
        }
        byte[] feature = null;
        if (data == null) {
            throw new FaceException(FaceException.TCY_PARA);
        }
        // Requires three bytes per pixel and accepts longer arrays; 640x480 needs at least 921600
        // bytes.
        if(data.length < width * height * 3){
            FaceException exception =  new FaceException(FaceException.TCY_PARA);
            exception.setMessage("data length < width * height * 3");
            throw exception;
        }
        boolean isThreadExist = false;
        for (int i = 0; i < currentThreadNum; i++) {
            if (multithreadValue[i] == currentThread) {
                isThreadExist = true;
                break;
            }
        }
        if(!isThreadExist || currentThread == 0) {
            Logs.e(TAG, "currentThreadNum 不是init 生成的");
            throw new FaceException(FaceException.TCY_PARA);
        }
        feature = new byte[featureLength];

        if(data == null) {
            Logs.e(TAG, "image rgb is null, please check data");
            return null;
        }

        // As with bitmaps, a non-positive engine result gives null rather than an exception.
        int result = mFaceRecognizeAlgorithm.getFeatureByData(feature, data, width, height, currentThread);
        if (result > 0) {
            Logs.i(TAG, "GetFaceFeature success!" + feature.length);
            return feature;
        } else {
            Logs.e(TAG, "can not get a feature from this rgb!");
            return null;
        }
    }

    /**
     * @param featureOne    特征值  必须是可靠的人脸特征值
     * @param featureTwo    特征值
     * @param currentThread init 生成的任务
     * @return 特征值比对得分
     */
    public int compareFeature(String featureOne, String featureTwo, long currentThread) throws FaceException {
        // Unlike the byte[] overload, this one checks the handle before checking the features for
        // null.
        if(!isInitOk) {
            throw new FaceException(FaceException.EFACE_ERROR_INITFAILED);
        }
        int score = 0;

        boolean isThreadExist = false;
        for (int i = 0; i < currentThreadNum; i++) {
            if (multithreadValue[i] == currentThread) {
                isThreadExist = true;
                break;
            }
        }
        if(!isThreadExist || currentThread == 0){
            Logs.e(TAG,  "currentThreadNum 不是init 生成的");
            throw new FaceException(FaceException.TCY_PARA);
        }
        // Incomplete input gives -7 instead of an exception. The length is counted in Base64
        // characters, so a full 1552-byte feature (2072 characters) passes.
        if (featureOne == null || featureOne.length() < featureLength) {
            Logs.e(TAG, "featureOne is not a complete feature !");
            return -7;
        }
        if (featureTwo == null || featureTwo.length() < featureLength) {
            Logs.e(TAG, "feature2 is not a complete feature !");
            return -7;
        }
        byte[] fea1 = Base64.decode(featureOne, Base64.NO_WRAP);
        byte[] fea2 = Base64.decode(featureTwo, Base64.NO_WRAP);

        score = mFaceRecognizeAlgorithm.compareFeature(fea1, fea2, currentThread);
        Logs.i(TAG, "score:" + score);
        // The raw score is divided by 1.27 and truncated: 127 gives 100, and 100 gives 78.
        return (int) (score / 1.27);
    }

    /**
     * 使用默认的单任务  不推荐
     */
    public int compareFeature(String featureOne, String featureTwo) throws FaceException {
        return compareFeature(featureOne, featureTwo, multithreadValue[0]);
    }

    /**
     * @param featureOne    byte dicts   特征值  必须是可靠的人脸特征值
     * @param featureTwo    byte dicts
     * @param currentThread init 生成的任务
     * @return 特征值比对得分
     */
    public int compareFeature(byte[] featureOne, byte[] featureTwo, long currentThread) throws FaceException {
        if(!isInitOk) {
            throw new FaceException(FaceException.EFACE_ERROR_INITFAILED);
        }
        int score = 0;
        // Null features give -7 before the handle is checked. The arrays' lengths are not checked
        // here.
        if(featureOne == null || featureTwo == null){
            return -7;
        }
        boolean isThreadExist = false;
        for (int i = 0; i < currentThreadNum; i++) {
            if (multithreadValue[i] == currentThread) {
                isThreadExist = true;
                break;
            }
        }
        if(!isThreadExist || currentThread == 0){
            Logs.e(TAG,  "currentThreadNum 不是init 生成的");
            throw new FaceException(FaceException.TCY_PARA);
        }
        score = mFaceRecognizeAlgorithm.compareFeature(featureOne, featureTwo, currentThread);
        return (int) (score / 1.27);
    }

    /**
     * 使用默认的单任务  不推荐
     */
    public int compareFeature(byte[] featureOne, byte[] featureTwo) throws FaceException {
        return compareFeature(featureOne, featureTwo, multithreadValue[0]);
    }

    /**
     * @param context               上下文
     * @param multithreadSupport    多任务支持（数组长度不要超过最大任务数）
     * @return 始终返回 0，初始化结果通过回调通知
     */
    @Override
    @Deprecated
    public int TESO_Init(Context context, long[] multithreadSupport) {
        // Calls the private init directly, skipping the argument checks, the device info step and
        // authorization. The result reaches only the callback and handler set by an earlier public
        // init; the return value is always 0.
        init(context, multithreadSupport);
        return 0;
    }

    @Override
    @Deprecated
    public void TESO_Deinit(Context context, long currentThread){
        // The context is ignored.
        deInit(currentThread);
    }

    @Override
    @Deprecated
    public String TESO_GetFaceFeature(Context context, Bitmap imageBitmap, long currentThread) throws FaceException {
        // The context is ignored.
        return TESO_GetFaceFeature(imageBitmap, currentThread);
    }

    @Deprecated
    public String TESO_GetFaceFeature(Bitmap imageBitmap, long currentThread) throws FaceException {
        // Same as getFaceFeatureByBitmap.
        return getFaceFeatureByBitmap(imageBitmap, currentThread);
    }

    @Deprecated
    public String TESO_GetFaceFeature(Bitmap imageBitmap) throws FaceException {
        // Uses slot 0, like the other overloads without a handle.
        return getFaceFeatureByBitmap(imageBitmap, multithreadValue[0]);
    }

    /**
     * @param data     源图片，必须是rgb格式
     * @param width    宽度
     * @param height   高度
     * @param currentThread init 生成的任务
     * @return 人脸特征 base 64编码
     * @throws FaceException
     */

    @Override
    @Deprecated
    public String TESO_GetFaceFeatureByData(Context context, byte[] data, int width, int height, long currentThread) throws FaceException {
        // The context is ignored.
        return getFaceFeatureByRGB(data, width, height, currentThread);
    }

    @Deprecated
    public String TESO_GetFaceFeatureByData(byte[] data, int width, int height, long currentThread) throws FaceException {
        return getFaceFeatureByRGB(data, width, height, currentThread);
    }

    @Deprecated
    public String TESO_GetFaceFeatureByData(byte[] data, int width, int height) throws FaceException {
        // Uses slot 0 as the handle.
        return getFaceFeatureByRGB(data, width, height, multithreadValue[0]);
    }

    /**
     * @param featureOne    特征值  必须是可靠的人脸特征值
     * @param featureTwo    特征值
     * @param currentThread init 生成的任务
     * @return 特征值比对得分
     */
    @Override
    @Deprecated
    public int TESO_CompareFeature(Context context, String featureOne, String featureTwo, long currentThread) throws FaceException {
        // The context is ignored.
        return compareFeature(featureOne, featureTwo, currentThread);
    }

    @Deprecated
    public int TESO_CompareFeature(String featureOne, String featureTwo, long currentThread) throws FaceException {
        return compareFeature(featureOne, featureTwo, currentThread);
    }

    /** 使用默认的工作线程 不推荐
     * @param featureOne    特征值  必须是可靠的人脸特征值
     * @param featureTwo    特征值
     * @return 特征值比对得分
     */
    @Deprecated
    public int TESO_CompareFeature(String featureOne, String featureTwo) throws FaceException {
        // Uses slot 0 as the handle.
        return compareFeature(featureOne, featureTwo, multithreadValue[0]);
    }

    /**
     * Checks init state and the handle, and returns -7 if the bitmap or the attribute array is
     * null. The engine writes attributes into iFaceAttr.
     */
    @Override
    public int TESO_GetFaceAttr(Context context, int[] iFaceAttr, Bitmap bitmap, long currentThread) throws FaceException {
        if(!isInitOk) {
            throw new FaceException(FaceException.EFACE_ERROR_INITFAILED);
        }
        boolean isThreadExist = false;
        for (int i = 0; i < currentThreadNum; i++) {
            if (multithreadValue[i] == currentThread) {
                isThreadExist = true;
                break;
            }
        }
        if(!isThreadExist || currentThread == 0){
            Logs.e("TESO_GetFaceFeature",  "currentThreadNum 不是init 生成的");
            throw new FaceException(FaceException.TCY_PARA);
        }
        if (bitmap == null || iFaceAttr == null) {
            Logs.e("TESO_GetFaceAttr", "bitmap is null !");
            return -7;
        }
        // The engine's return value is discarded, so a call that passes the checks always returns
        // 0.
        mFaceRecognizeAlgorithm.getFaceAttr(iFaceAttr, bitmap, currentThread);
        return 0;
    }
}
