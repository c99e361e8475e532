/*
 * Robolectric tests for FaceConfig.getUniqueId. They check that each UniqueType reads its id from
 * the matching device source, and that the id is "" when that source has no value or the phone
 * permission is missing. Because the tests set FaceConfig's type and custom id statically,
 * tearDown puts back ANDROID_ID and an empty id after each test.
 */
package com.meldavik.face.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.meldavik.utils.UniqueType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class FaceConfigTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        FaceConfig.setUniqueType(UniqueType.ANDROID_ID);
        FaceConfig.setUniqueId("");
    }

    /**
     * The type is set first because getUniqueId reads whichever type is current.
     */
    private String uniqueId(UniqueType type) {
        FaceConfig.setUniqueType(type);
        return FaceConfig.getUniqueId(mContext);
    }

    @Test
    public void uniqueIdComesFromTheChosenSource() {
        // Each source gets a distinct value, so reading the wrong source shows up as a wrong
        // string.
        Settings.Secure.putString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephonyManager).setImei("861234567890123");
        shadowOf(telephonyManager).setReadPhoneStatePermission(true);
        ShadowBuild.setSerial("SN0042");
        FaceConfig.setUniqueId("own-id");

        assertEquals("a1b2c3", uniqueId(UniqueType.ANDROID_ID));
        assertEquals("861234567890123", uniqueId(UniqueType.IMEI));
        assertEquals("SN0042", uniqueId(UniqueType.SERIAL_NUMBER));
        // OTHER returns the id that was given to setUniqueId.
        assertEquals("own-id", uniqueId(UniqueType.OTHER));
        for (UniqueType type : new UniqueType[]{UniqueType.MAC, UniqueType.WLAN_MAC, UniqueType.ETH_MAC}) {
            // MAC-based ids are only checked to contain no ':', whatever interfaces the host has.
            assertFalse(uniqueId(type).contains(":"));
        }
    }

    @Test
    public void missingValuesGiveEmptyIds() {
        TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephonyManager).setReadPhoneStatePermission(true);
        assertEquals("", uniqueId(UniqueType.ANDROID_ID));
        assertEquals("", uniqueId(UniqueType.IMEI));
        assertEquals("", uniqueId(UniqueType.SERIAL_NUMBER));
        // without the phone permission the IMEI can't be read
        shadowOf(telephonyManager).setImei("861234567890123");
        shadowOf(telephonyManager).setReadPhoneStatePermission(false);
        // With the permission turned off, the IMEI set above is no longer returned.
        assertEquals("", uniqueId(UniqueType.IMEI));
    }
}
