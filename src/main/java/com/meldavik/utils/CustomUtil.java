/*
 * Two small text readers: one cuts a NUL-terminated byte buffer down to its text, and one finds a
 * key's value in key=value lines.
 */
package com.meldavik.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 通用工具
 */
public class CustomUtil {

    /**
     * 算法输出的字符串以 '\0' 结束
     *
     * @return 第一个 '\0' 之前的内容
     */
    public static String byteToString(byte[] bytes) {
        // Stops at the first zero byte or at the end of the buffer, so {65, 66, 0, 67} gives "AB"
        // and a buffer with no zero is decoded whole, in the platform default charset.
        int length = 0;
        while (length < bytes.length && bytes[length] != 0) {
            length++;
        }
        return new String(bytes, 0, length);
    }

    /**
     * 读取授权文件(key=value 每行一项)中 key 对应的值
     *
     * @return 没有该项时返回 null
     */
    public static String getLicenseTimeString(InputStream inputStream, String key) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                int index = line.indexOf('=');
                // index > 0 skips lines without '=' and lines that start with it. Key and value
                // are trimmed, so the line " k = v " matches key "k" and gives "v"; the first
                // match wins.
                if (index > 0 && line.substring(0, index).trim().equals(key)) {
                    return line.substring(index + 1).trim();
                }
            }
            return null;
        } finally {
            // The reader, and with it the given stream, is closed on every path, including a match
            // and an IOException.
            FileUtils.closeSilently(reader);
        }
    }
}
