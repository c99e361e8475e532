/*
 * A thin wrapper over android.util.Log that prints only when the compile-time flag
 * BuildConfig.ENABLE_API_LOG is true. Otherwise every method, including the Throwable variant,
 * does nothing. The one-argument e(msg) logs under the class's own shared tag.
 */
package com.meldavik.utils;

import android.util.Log;

import cn.meldavik.app.algs.face.api.BuildConfig;

/**
 * 日志工具，只在 BuildConfig.ENABLE_API_LOG 打开时输出
 */
public class Logs {
    private static final String TAG = "MeldaVik";

    public static void d(String tag, String msg) {
        if (BuildConfig.ENABLE_API_LOG) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (BuildConfig.ENABLE_API_LOG) {
            Log.i(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (BuildConfig.ENABLE_API_LOG) {
            Log.w(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (BuildConfig.ENABLE_API_LOG) {
            Log.e(tag, msg);
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (BuildConfig.ENABLE_API_LOG) {
            Log.e(tag, msg, tr);
        }
    }

    public static void e(String msg) {
        e(TAG, msg);
    }
}
