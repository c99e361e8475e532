/*
 * Holds one liveness-check result: a live flag that starts false, the algorithm's return code, a
 * one-element score array, and fixed-size arrays for the algorithm output and the face rectangle.
 * The array getters return the fields themselves, so whoever fills the result writes into them in
 * place.
 */
package com.meldavik.face.model;

/**
 * 检活结果
 */
public class FaceLiveInfo {

    /**
     * 是否为真人.
     */
    private boolean mLive = false;

    /**
     * 算法返回值.
     */
    private int mLiveAlgRs;

    /**
     * 长度为1，检活得分.
     */
    private float[] mScore = new float[1];

    /**
     * 算法输出，前4个依次为人脸框的 x, y, w, h.
     */
    private double[] mFeature = new double[18];

    /**
     * 长度为4，表示人脸在图片中的矩形区域.
     */
    private int[] mFaceRect = new int[4];

    private byte[] mRgb24;

    public boolean isLive() {
        return mLive;
    }

    public void setLive(boolean live) {
        this.mLive = live;
    }

    public int getLiveAlgRs() {
        return mLiveAlgRs;
    }

    public void setLiveAlgRs(int liveAlgRs) {
        this.mLiveAlgRs = liveAlgRs;
    }

    public float[] getScore() {
        return mScore;
    }

    public double[] getFeature() {
        return mFeature;
    }

    public int[] getFaceRect() {
        return mFaceRect;
    }

    public byte[] getRgb24() {
        return mRgb24;
    }

    public void setRgb24(byte[] rgb24) {
        this.mRgb24 = rgb24;
    }
}
