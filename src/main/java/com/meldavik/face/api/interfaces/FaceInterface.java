package com.meldavik.face.api.interfaces;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * 功能：人脸识别算法相关接口和建立接口等
 */
public abstract class FaceInterface {

    /**
     * 初始化算法句柄
     *
     * @param context 上下文
     * @return 初始化结果
     */
    public abstract int TESO_Init(Context context, long[] multithreadSupport) throws FaceException;

    /**
     * 释放算法句柄
     *
     * @param context 上下文
     */
    public abstract void TESO_Deinit(Context context, long currentThread) throws FaceException;

    /**
     * 获取人脸特征
     *
     * @param context 上下文
     * @param bitmap  人脸图片
     * @return 人脸特征值
     */
    public abstract String TESO_GetFaceFeature(Context context, Bitmap bitmap, long currentThread) throws FaceException;

    /**
     * 获取人脸特征
     *
     * @param context 上下文
     * @param data    人脸图片数据
     * @param width   人脸图片的宽
     * @param height  人脸图片的高
     * @return 人脸特征值
     */
    public abstract String TESO_GetFaceFeatureByData(Context context, byte[] data, int width, int height, long currentThread) throws FaceException;


    /**
     * 比对两个特征
     *
     * @param context  上下文
     * @param feature1 第一个人脸特征值
     * @param feature2 第二个人脸特征值
     * @return 相似度
     */
    public abstract int TESO_CompareFeature(Context context, String feature1, String feature2, long currentThread) throws FaceException;

    /**
     * 获取人脸属性
     *
     * @param context 上下文
     * @param bitmap  人脸图片
     * @return 检测结果
     */
    public abstract int TESO_GetFaceAttr(Context context, int[] hFattr, Bitmap bitmap, long currentThread) throws FaceException;


    /**
     * Inner (non-static) class, so constructing one needs an enclosing FaceInterface instance, for
     * example outer.new FaceException(code). Codes run 0 to -18 for general results, -19 to -24
     * for licensing, and -31 for init failure.
     */
    public class FaceException extends Exception {
        /*	Success	*/
        public static final int TCY_SUCC = 0;    //	Success
        public static final int TCY_FAIL = -1;    //	Abandoned
        public static final int TCY_ERRO = -2;    //	General system error
        public static final int TCY_PARA = -3;    //	Invalid parameters
        public static final int TCY_EMPT = -4;    //	Empty data
        public static final int TCY_NOFP = -5;    //	No fingerprints
        public static final int TCY_NSAM = -6;    //	Few details of the point
        public static final int TCY_NMAT = -7;    //	Mismatched template
        public static final int TCY_NMEM = -8;    //	No more memory space
        public static final int TCY_FLSH = -9;    //	Flash access error
        public static final int TCY_NODV = -10;    //	No device
        public static final int TCY_TOLV = -11;    //	Small target points of data in the right grade
        public static final int TCY_NSUP = -12;    //	Unsupported equipment
        public static final int TCY_TMOT = -13;    //	Timeout
        public static final int TCY_BUSY = -14;    //	Facilities are in busy state
        public static final int TCY_NLNK = -15;    //	Mismatched link
        public static final int TCY_LESS = -16;    //	Less given memory space
        public static final int TCY_CNCL = -17;    //	Operational cancellation of cancellation
        public static final int TCY_FILE = -18;    //	No default optional file

        public static final int LIC_NONE = -19;    //	Nonlicensing
        public static final int LIC_TMOT = -20;    //	Timeout licensing
        public static final int LIC_BIND = -21;    //	Mismatched licensing
        public static final int LIC_DEAT = -22;    //	Invalid licensing
        public static final int LIC_NMCN = -23;    //	Mismatched algorithm data
        public static final int LIC_DISK = -24;    //	Failure of write equipment

        //检测失败
        public static final int EFACE_ERROR_INITFAILED = -31;//初始化失败

        /**
         * Package-private, so code outside this package sees the code only through getMessage.
         */
        int errno;
        String mMessage;

        /**
         * The code is not passed to super(). The text part stays null until setMessage is called.
         */
        public FaceException(int err) {
            super();
            errno = err;
        }

        @Override
        public String getMessage() {
            // Builds "<errno> <message>", for example -21 with "bind" gives "-21 bind". Without
            // setMessage it gives "-21 null".
            return errno + " " + mMessage;
        }

        public void setMessage(String message) {
            mMessage = message;
        }
    }

    /**
     * The numbers are not the step order. FINISH is 10, while SMILE (11) and MOVE_PUPIL (12) come
     * after it numerically. Compare against the named constants, not ranges.
     */
    public class FaceState {

        //对人脸检测  失败
        public static final int EFACE_STATE_FAILED = -1;
        //开始检测人脸
        public static final int EFACE_STATE_START = 1;
        //闭眼检测
        public static final int EFACE_STATE_CLOSE_EYE = 2;
        //完成 请张张嘴 检测
        public static final int EFACE_STATE_OPEN_MOUTH = 3;
        //完成请点点头  检测
        public static final int EFACE_STATE_NOD_HEAD = 4;
        //请抬头
        public static final int EFACE_STATE_NOD_HEAD_UP = 5;
        //请低头
        public static final int EFACE_STATE_NOD_HEAD_DOWN = 6;
        //完成请摇摇头
        public static final int EFACE_STATE_SHAKE_HEAD = 7;
        //完成请向右摇摇头
        public static final int EFACE_STATE_SHAKE_HEAD_RIGHT = 8;
        //完成请向左摇摇头
        public static final int EFACE_STATE_SHAKE_HEAD_LEFT = 9;
        //完成检测
        public static final int EFACE_STATE_FINISH = 10;

        //开始检测微笑
        public static final int EFACE_STATE_SMILE = 11;

        //完成转动眼球  检测
        public static final int EFACE_STATE_MOVE_PUPIL = 12;

    }

    /**
     * 0 means quality was not checked and 15 means it passed. Only QUALITY_ERR_VALID means
     * success. Values 1 to 14 each name one specific reason for rejection.
     */
    public class QualityState {

        //未检测质量
        public static final int QUALITY_ERR_CHECK_NONE = 0;

        //太近
        public static final int QUALITY_ERR_FACE_TOOBIG = 1;

        //太远
        public static final int QUALITY_ERR_FACE_TOOSMALL = 2;

        //亮度太低，请离光源近一点
        public static final int QUALITY_ERR_BRIGHTNESS_TOOLOW = 3;

        //亮度太高
        public static final int QUALITY_ERR_BRIGHTNESS_TOOHIGH = 4;

        //光照不均匀
        public static final int QUALITY_ERR_LIGHT_NOEVENLY = 5;

        //抬头
        public static final int QUALITY_ERR_LOOKUP_TOOHIGH = 6;

        //低头
        public static final int QUALITY_ERR_LOOKDOWN_TOOHIGH = 7;

        //歪头
        public static final int QUALITY_ERR_SIDE_TOOMUCH = 8;

        //笑得太夸张
        public static final int QUALITY_ERR_LAUGH_TOO_MUCH = 9;

        //Face frownning
        public static final int QUALITY_ERR_FACE_FROWN = 10;

        //刘海遮挡太多
        public static final int QUALITY_ERR_BANG_TOO_MUCH = 11;

        //帽子遮挡
        public static final int QUALITY_ERR_HAT_EXECPTION = 12;

        //眼镜遮挡
        public static final int QUALITY_ERR_GLASS_EXECPTION = 13;

        //口罩遮挡
        public static final int QUALITY_ERR_FACEMASK_EXECPTION = 14;

        //符合质量检测
        public static final int QUALITY_ERR_VALID = 15;
    }
}
