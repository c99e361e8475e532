/*
 * Stand-in for the licence logic that the vendor's native libraries (libSsDuck, libSsLiveness,
 * libSsNow) share. It never grants a licence: it writes a device info code and refuses every
 * stored or given licence.
 */
package com.meldavik.stubs;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class VendorLicence {
    /** Invalid parameters. */
    public static final int TCY_PARA = -3;
    /** Less given memory space. */
    public static final int TCY_LESS = -16;
    /** No licence file. */
    public static final int TCY_FILE = -18;
    /** No licence. */
    public static final int LIC_NONE = -19;
    /** The licence does not match this device. */
    public static final int LIC_BIND = -21;
    /** The licence file does not match. */
    public static final int LIC_FILE_MISMATCH = -188;

    private VendorLicence() {
    }

    /**
     * cmd 3 writes the device info code of appId and uniqueId into io, NUL-terminated, and
     * returns its length; cmd 1 (stored licence) and cmd 4 (given licence) are refused.
     */
    public static int enter(int cmd, String appId, String dir, String uniqueId, byte[] io) {
        switch (cmd) {
            case 3:
                if (appId == null || uniqueId == null || io == null) {
                    return TCY_PARA;
                }
                byte[] code = deviceInfoCode(appId, uniqueId).getBytes(StandardCharsets.US_ASCII);
                if (io.length <= code.length) {
                    return TCY_LESS;
                }
                System.arraycopy(code, 0, io, 0, code.length);
                io[code.length] = 0;
                return code.length;
            case 1:
                return LIC_NONE;
            case 4:
                return LIC_BIND;
            default:
                return TCY_PARA;
        }
    }

    /** The licence file check: no file, or a file that is never a match. */
    public static int licenceFileStatus(String path) {
        return new File(path).isFile() ? LIC_FILE_MISMATCH : TCY_FILE;
    }

    /** A NUL-terminated byte string as the native side reads it. */
    public static String cString(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        int length = 0;
        while (length < bytes.length && bytes[length] != 0) {
            length++;
        }
        return new String(bytes, 0, length, StandardCharsets.UTF_8);
    }

    static String deviceInfoCode(String appId, String uniqueId) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest((appId + "\n" + uniqueId).getBytes(StandardCharsets.UTF_8));
            StringBuilder code = new StringBuilder("MVDI");
            for (int i = 0; i < 16; i++) {
                code.append(String.format("%02X", hash[i]));
            }
            return code.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
