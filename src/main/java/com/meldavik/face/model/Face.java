/*
 * Plain data holder for one detected face, filled through setters and read back through getters
 * with no checks or conversion. The three array fields start as zeroed arrays of length 4, 136
 * (room for 68 points times x and y) and 4, and every scalar field starts at zero. Array getters
 * return the stored array itself and array setters keep the caller's array, so this object and its
 * callers share those arrays.
 */
package com.meldavik.face.model;

import java.util.Arrays;

/**
 * 人脸信息
 */
public class Face {

    /**
     * 长度为4，表示人脸在图片中的矩形区域.
     */
    private int[] mFaceRect = new int[4];

    /**
     * 68个脸点的坐标(x,y)，长度为136，依次为各点的X轴坐标值、Y轴坐标值.
     */
    private int[] mFacePoints = new int[68 * 2];

    /**
     * 长度为4，依次表示左眼中心点的X坐标值、Y坐标值、右眼中心点的X坐标值、Y坐标值.
     */
    private int[] mEyePoints = new int[4];
    /**
     * 眼睛的角度.
     */
    private int mEyeDegree;
    /**
     * 嘴巴的角度.
     */
    private int mMouthDegree;
    /**
     * 脸左右偏转的角度.
     */
    private int mYawDegree;
    /**
     * 脸上下偏转的角度.
     */
    private int mPitchDegree;
    /**
     * 脸上倾斜的角度.
     */
    private int mRollDegree;
    /**
     * 置信度.
     */
    private int mConfidence;
    /**
     * 预估人脸性别.
     */
    private int mSex;
    /**
     * 预估人脸年龄.
     */
    private int mAge;
    /**
     * 人脸的唯一Id.
     */
    private int mFaceId;
    /**
     * 防伪(hack)检测结果.
     */
    private int mHackScore;

    /**
     * Returns the stored array, not a copy, so writes to it change this face.
     */
    public int[] getFaceRect() {
        return mFaceRect;
    }

    /**
     * Keeps the caller's array as given; its length is not checked against the default of four.
     */
    public void setFaceRect(int[] faceRect) {
        this.mFaceRect = faceRect;
    }

    public int[] getFacePoints() {
        return mFacePoints;
    }

    public void setFacePoints(int[] facePoints) {
        this.mFacePoints = facePoints;
    }

    public int getYawDegree() {
        return mYawDegree;
    }

    public void setYawDegree(int yawDegree) {
        this.mYawDegree = yawDegree;
    }

    /**
     * Alias that returns the same yaw value as getYawDegree.
     */
    @Deprecated
    public int getTurnDegree() {
        return mYawDegree;
    }

    public int getPitchDegree() {
        return mPitchDegree;
    }

    public void setPitchDegree(int pitchDegree) {
        this.mPitchDegree = pitchDegree;
    }

    /**
     * Alias that returns the same pitch value as getPitchDegree.
     */
    @Deprecated
    public int getNodDegree() {
        return mPitchDegree;
    }

    public int getRollDegree() {
        return mRollDegree;
    }

    public void setRollDegree(int rollDegree) {
        this.mRollDegree = rollDegree;
    }

    public int getSex() {
        return mSex;
    }

    public void setSex(int sex) {
        this.mSex = sex;
    }

    public int getAge() {
        return mAge;
    }

    public void setAge(int age) {
        this.mAge = age;
    }

    public int getFaceId() {
        return mFaceId;
    }

    public void setFaceId(int faceId) {
        this.mFaceId = faceId;
    }

    public int[] getEyePoints() {
        return mEyePoints;
    }

    public void setEyePoints(int[] eyePoints) {
        this.mEyePoints = eyePoints;
    }

    public int getEyeDegree() {
        return mEyeDegree;
    }

    public void setEyeDegree(int eyeDegree) {
        this.mEyeDegree = eyeDegree;
    }

    public int getMouthDegree() {
        return mMouthDegree;
    }

    public void setMouthDegree(int mouthDegree) {
        this.mMouthDegree = mouthDegree;
    }

    public int getConfidence() {
        return mConfidence;
    }

    public void setConfidence(int confidence) {
        this.mConfidence = confidence;
    }

    public int getHackScore() {
        return mHackScore;
    }

    /**
     * The parameter has the field's name, so this is what makes the assignment reach the field.
     */
    public void setHackScore(int mHackScore) {
        this.mHackScore = mHackScore;
    }

    @Override
    public String toString() {
        // Yaw and pitch are printed under the labels mTurnDegree and mNodDegree, the roll value is
        // not part of the string, and all 136 point values are printed in full.
        return "Face{" +
                "mFaceRect=" + Arrays.toString(mFaceRect) +
                ", mFacePoints=" + Arrays.toString(mFacePoints) +
                ", mEyePoints=" + Arrays.toString(mEyePoints) +
                ", mEyeDegree=" + mEyeDegree +
                ", mMouthDegree=" + mMouthDegree +
                ", mTurnDegree=" + mYawDegree +
                ", mNodDegree=" + mPitchDegree +
                ", mConfidence=" + mConfidence +
                ", mSex=" + mSex +
                ", mAge=" + mAge +
                ", mFaceId=" + mFaceId +
                ", mHackScore=" + mHackScore +
                '}';
    }
}
