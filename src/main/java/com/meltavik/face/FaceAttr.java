/*
 * Holds one face's attributes as fixed-size int arrays. Each array is filled by attribute number
 * (see the field notes) and is read either whole or through scalar getters that pick one element.
 * The array getters return the fields themselves, so a reader of attributes writes its results
 * straight into this object. Id, confidence, sex and age are elements 0 to 3 of the attribute-4
 * array; turn, nod and roll are elements 0 to 2 of the head-position array.
 */
package com.meltavik.face;

/**
 * SsDuck.SsMobiIsoGo 按属性号填充的人脸属性
 */
public class FaceAttr {
    /**
     * 属性 1：人脸框 x, y, w, h.
     */
    private int[] mFaceRect = new int[4];
    /**
     * 属性 4：人脸id, 置信度, 性别, 年龄.
     */
    private int[] mFaceIdArray = new int[4];
    /**
     * 属性 10006：68个脸点的坐标(x,y).
     */
    private int[] mFacePoints = new int[68 * 2];
    /**
     * 属性 10：左眼 x, y, 右眼 x, y.
     */
    private int[] mEyePoints = new int[4];
    /**
     * 属性 6：眼睛的角度.
     */
    private int[] mEyesDegree = new int[1];
    /**
     * 属性 8：嘴巴的角度.
     */
    private int[] mMouthDegree = new int[1];
    /**
     * 属性 0：左右偏转, 上下偏转, 倾斜的角度.
     */
    private int[] mHeadPosition = new int[3];
    /**
     * 属性 10008：防伪(hack)得分.
     */
    private int[] mHack = new int[1];

    public int[] getFaceRect() {
        return mFaceRect;
    }

    public int[] getFaceIdArray() {
        return mFaceIdArray;
    }

    /**
     * Holds 68 points as x,y pairs, 136 ints in all, so point i sits at indexes 2i and 2i+1.
     */
    public int[] getFacePoints() {
        return mFacePoints;
    }

    public int[] getEyePoints() {
        return mEyePoints;
    }

    /**
     * 属性 10 的数组，即眼睛坐标
     */
    public int[] getEyeArrayDegree() {
        return mEyePoints;
    }

    public int[] getEyesArrayDegree() {
        return mEyesDegree;
    }

    public int[] getMouthArrayDegree() {
        return mMouthDegree;
    }

    public int[] getHeadPosition() {
        return mHeadPosition;
    }

    public int[] getHackArray() {
        return mHack;
    }

    /**
     * Until the attribute-4 array is filled, this and the other scalar getters return 0.
     */
    public int getFaceId() {
        return mFaceIdArray[0];
    }

    public int getConfidence() {
        return mFaceIdArray[1];
    }

    public int getSex() {
        return mFaceIdArray[2];
    }

    public int getAge() {
        return mFaceIdArray[3];
    }

    public int getEyeDegree() {
        return mEyesDegree[0];
    }

    public int getMouthDegree() {
        return mMouthDegree[0];
    }

    public int getTurnedDegree() {
        return mHeadPosition[0];
    }

    public int getNodDegree() {
        return mHeadPosition[1];
    }

    public int getRollDegree() {
        return mHeadPosition[2];
    }

    public int getHack() {
        return mHack[0];
    }
}
