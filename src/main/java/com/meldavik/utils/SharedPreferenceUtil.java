/*
 * A lazily created singleton over one private SharedPreferences file, with string and int reads
 * that default to "" and 0. init must run before any get or save, because mPreferences stays null
 * until then.
 */
package com.meldavik.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用配置存储
 */
public class SharedPreferenceUtil {
    private static final String PREFERENCE_NAME = "meldavik_face";
    private static SharedPreferenceUtil sInstance = null;
    private SharedPreferences mPreferences;

    public static synchronized SharedPreferenceUtil getInstance() {
        if (sInstance == null) {
            sInstance = new SharedPreferenceUtil();
        }
        return sInstance;
    }

    private SharedPreferenceUtil() {
    }

    public void init(Context context) {
        // The application context is used so that the singleton holds no reference to an Activity.
        mPreferences = context.getApplicationContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * @return 未保存时返回 ""
     */
    public String getString(String key) {
        return mPreferences.getString(key, "");
    }

    public void saveString(String key, String value) {
        // apply() writes to disk in the background, while the new value is visible to getString at
        // once.
        mPreferences.edit().putString(key, value).apply();
    }

    /**
     * @return 未保存时返回 0
     */
    public int getInt(String key) {
        return mPreferences.getInt(key, 0);
    }

    public void saveInt(String key, int value) {
        mPreferences.edit().putInt(key, value).apply();
    }
}
