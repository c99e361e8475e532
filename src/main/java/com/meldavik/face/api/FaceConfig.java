/*
 * Holds static settings for which device identifier is used in authorization, and produces that
 * identifier on request. The type defaults to ANDROID_ID; setUniqueType stores the choice, and
 * getUniqueId switches on it.
 */
package com.meldavik.face.api;

import android.content.Context;

import com.meldavik.utils.DeviceUtil;
import com.meldavik.utils.UniqueType;

public class FaceConfig {

    /**
     * Shared by all callers; FaceApi.setUniqueType writes here.
     */
    private static UniqueType sUniqueType = UniqueType.ANDROID_ID;
    /**
     * Returned only for the OTHER type.
     */
    private static String sUniqueId = "";

    /**
     * 授权识别方式
     * @param uniqueType
     */
    public static void setUniqueType(UniqueType uniqueType) {
        sUniqueType = uniqueType;
    }

    /**
     * 获取识别方式
     * @return
     */
    public static UniqueType getUniqueType(){
        return sUniqueType;
    }

    public static void setUniqueId(String uniqueId){
        sUniqueId = uniqueId;
    }

    /**
     * The three MAC types strip colons, so "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF"; any type
     * without a case returns "".
     */
    public static String getUniqueId(Context context) {
        String mUniqueId = "";
        switch (getUniqueType()) {
            case MAC:
                mUniqueId = DeviceUtil.getLocalMacAddressFromWifiInfo().replace(":", "");
                break;
            case WLAN_MAC:
                mUniqueId = DeviceUtil.getMacFromWifiInfo().replace(":", "");
                break;
            case ETH_MAC:
                mUniqueId = DeviceUtil.getMacFromEthernetInfo().replace(":", "");
                break;
            case IMEI:
                mUniqueId = DeviceUtil.getIMEI(context);
                break;
            case ANDROID_ID:
                mUniqueId = DeviceUtil.getAndroidId(context);
                break;
            case SERIAL_NUMBER:
                mUniqueId = DeviceUtil.getSerialNumber(context);
                break;
            case OTHER:
                mUniqueId = sUniqueId;
                break;
        }
        return mUniqueId;
    }
}
