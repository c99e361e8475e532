/*
 * Reads device identifiers: MAC addresses from network interfaces, the IMEI, the Android ID and
 * the serial number. Each comes back as a string that is empty rather than null when the value is
 * absent, unreadable or refused. SocketException and SecurityException are logged through Logs and
 * turned into "". MACs are formatted by getMac, taken either from the first interface that is up
 * and not loopback or from an interface named in the call.
 */
package com.meldavik.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * 设备唯一标识，设备没有该值时返回 ""
 */
public class DeviceUtil {
    private static final String TAG = DeviceUtil.class.getSimpleName();

    /**
     * 本机第一个已启用的非回环网卡的 MAC
     */
    public static String getLocalMacAddressFromWifiInfo() {
        try {
            Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
            while (networkInterfaces != null && networkInterfaces.hasMoreElements()) {
                NetworkInterface networkInterface = networkInterfaces.nextElement();
                // Interfaces that are down or loopback count as having no MAC, as does one whose
                // hardware address is null; in each case the loop moves on to the next interface.
                String mac = networkInterface.isUp() && !networkInterface.isLoopback() ? getMac(networkInterface) : "";
                if (!mac.isEmpty()) {
                    return mac;
                }
            }
        } catch (SocketException e) {
            Logs.e(TAG, "getLocalMacAddressFromWifiInfo: " + e.getMessage());
        }
        return "";
    }

    /**
     * 无线网卡 MAC
     */
    public static String getMacFromWifiInfo() {
        return getMacByName("wlan0");
    }

    /**
     * 有线网卡 MAC
     */
    public static String getMacFromEthernetInfo() {
        return getMacByName("eth0");
    }

    public static String getIMEI(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            return "";
        }
        try {
            // getImei is used from API 26 (O) on and getDeviceId before that. Without the
            // phone-state permission the call throws SecurityException, which gives "", as do a
            // null id and a missing TelephonyManager.
            String imei = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? telephonyManager.getImei() : telephonyManager.getDeviceId();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            Logs.e(TAG, "getIMEI: " + e.getMessage());
            return "";
        }
    }

    public static String getAndroidId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId == null ? "" : androidId;
    }

    public static String getSerialNumber(Context context) {
        String serial;
        try {
            serial = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? Build.getSerial() : Build.SERIAL;
        } catch (SecurityException e) {
            Logs.e(TAG, "getSerialNumber: " + e.getMessage());
            return "";
        }
        // Build.UNKNOWN is the value the platform reports when the serial is not known, so it is
        // returned as "" like null.
        return serial == null || Build.UNKNOWN.equals(serial) ? "" : serial;
    }

    private static String getMacByName(String name) {
        try {
            NetworkInterface networkInterface = NetworkInterface.getByName(name);
            // A name with no matching interface on the device gives "".
            return networkInterface == null ? "" : getMac(networkInterface);
        } catch (SocketException e) {
            Logs.e(TAG, "getMacByName: " + e.getMessage());
            return "";
        }
    }

    private static String getMac(NetworkInterface networkInterface) throws SocketException {
        byte[] address = networkInterface.getHardwareAddress();
        if (address == null) {
            return "";
        }
        StringBuilder mac = new StringBuilder();
        for (byte b : address) {
            if (mac.length() > 0) {
                mac.append(':');
            }
            // Each byte becomes two upper-case hex digits, and a negative byte prints as its
            // unsigned value, so {0x02, (byte) -1} gives "02:FF".
            mac.append(String.format("%02X", b));
        }
        return mac.toString();
    }
}
