/*
 * File helpers shared by the SDK: they create directories, write UTF-8 text files, read text files
 * in a given charset, find the app's face data directory, and close streams while ignoring close
 * errors. writeFile and readFile log failures and report them by return value (false or null)
 * rather than by exception. getAppExternalEcFacePath creates the directory it returns and ends it
 * with a separator, so a file name can be appended directly.
 */
package com.meldavik.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * 文件工具
 */
public class FileUtils {
    private static final String TAG = FileUtils.class.getSimpleName();
    private static final String FACE_FOLDER = "face";

    /**
     * 创建目录及其父目录
     *
     * @param dir 目录路径
     * @return 目录存在或创建成功返回 true
     */
    public static boolean makeDirs(String dir) {
        File folder = new File(dir);
        // isDirectory is checked first because mkdirs returns false when the directory already
        // exists; a path occupied by a plain file gives false.
        return folder.isDirectory() || folder.mkdirs();
    }

    public static boolean makeFolders(String dir) {
        return makeDirs(dir);
    }

    /**
     * 写文本文件，目录不存在时先创建
     */
    public static boolean writeFile(String path, String content) {
        File file = new File(path);
        // A bare file name has no parent, so no directory is made for it. The result of makeDirs
        // is not checked, so a failed create shows up as the IOException below.
        if (file.getParentFile() != null) {
            makeDirs(file.getParent());
        }
        OutputStreamWriter writer = null;
        try {
            // FileOutputStream truncates an existing file, so the new content replaces the old.
            writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
            writer.write(content);
            return true;
        } catch (IOException e) {
            Logs.e(TAG, "writeFile failed: " + path, e);
            return false;
        } finally {
            closeSilently(writer);
        }
    }

    /**
     * 读文本文件
     *
     * @return 文件内容，文件不存在时返回 null
     */
    public static StringBuilder readFile(String path, String charsetName) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        StringBuilder content = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), charsetName));
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are joined with "\n" and no trailing newline is kept, so the file
                // "a\r\nb\n" reads back as "a\nb".
                if (content.length() > 0) {
                    content.append("\n");
                }
                content.append(line);
            }
            return content;
        } catch (IOException e) {
            Logs.e(TAG, "readFile failed: " + path, e);
            return null;
        } finally {
            closeSilently(reader);
        }
    }

    /**
     * 应用自己的外部存储目录下的人脸数据目录，以分隔符结尾
     */
    public static String getAppExternalEcFacePath(Context context) {
        // getExternalFilesDir returns null when external storage is not available, and the face
        // folder under internal storage is used instead.
        File dir = context.getExternalFilesDir(FACE_FOLDER);
        if (dir == null) {
            dir = new File(context.getFilesDir(), FACE_FOLDER);
        }
        makeDirs(dir.getAbsolutePath());
        return dir.getAbsolutePath() + File.separator;
    }

    /**
     * null is accepted so finally blocks can pass a stream that was never opened.
     */
    public static void closeSilently(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignore) {
        }
    }
}
