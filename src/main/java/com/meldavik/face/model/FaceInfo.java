/*
 * Holds the outcome for one image: a flag for whether faces were found, the image bytes with their
 * width and height, and a list of Face objects. The flag is its own field and no setter ties it to
 * the list, so callers keep the two consistent.
 */
package com.meldavik.face.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FaceInfo {

    private boolean mHasFaces = false;

    private byte[] mRgb24;

    private int mWidth;
    private int mHeight;

    private List<Face> mFaceList = new ArrayList<>();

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

    public boolean isHasFaces() {
        return mHasFaces;
    }

    public void setHasFaces(boolean hasFaces) {
        this.mHasFaces = hasFaces;
    }

    public byte[] getRgb24() {
        return mRgb24;
    }

    public void setRgb24(byte[] rgb24) {
        this.mRgb24 = rgb24;
    }

    /**
     * Returns the live list, which starts empty rather than null.
     */
    public List<Face> getFaceList() {
        return mFaceList;
    }

    public void setFaceList(List<Face> faceList) {
        this.mFaceList = faceList;
    }

    @Override
    public String toString() {
        // Arrays.toString prints every byte of the image buffer, so the string grows with the
        // image size.
        return "FaceInfo{" +
                "mHasFaces=" + mHasFaces +
                ", mRgb24=" + Arrays.toString(mRgb24) +
                ", mWidth=" + mWidth +
                ", mHeight=" + mHeight +
                ", mFaceList=" + mFaceList +
                '}';
    }
}
