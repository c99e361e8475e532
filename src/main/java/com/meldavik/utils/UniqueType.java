/*
 * Kinds of device identifier that a caller can choose from.
 */
package com.meldavik.utils;

public enum UniqueType {
    MAC,
    WLAN_MAC,
    ETH_MAC,//有线mac
    ANDROID_ID,
    SERIAL_NUMBER,//序列号
    IMEI,
    OTHER,
}
