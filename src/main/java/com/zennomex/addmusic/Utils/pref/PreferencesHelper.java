/*
 * Wraps one private SharedPreferences file behind a process-wide singleton with typed getters and
 * setters. initializeInstance must run with a Context before any getInstance call, or getInstance
 * throws IllegalStateException. Every write opens a fresh editor and commits synchronously rather
 * than in the background, and reads return the caller's default when the key is absent.
 */
package com.zennomex.addmusic.Utils.pref;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesHelper {

    private static final String BASE_PACKAGE_NAME = "com.zennomex.dmp";
    /**
     * Concatenated without a separator, so the file name is the prefix directly followed by PREF,
     * and the same holds for the four prefixed keys below.
     */
    private static final String PREF_NAME = BASE_PACKAGE_NAME + "PREF";
    public static final String KEY_IS_LOGGED_IN = BASE_PACKAGE_NAME + "IS_LOGGED_IN";
    public static final String KEY_IS_FIRST_LAUNCH = BASE_PACKAGE_NAME + "IS_FIRST_LAUNCH";
    public static final String KEY_FCM_ID = BASE_PACKAGE_NAME + "FCM_ID";
    public static final String KEY_USER_ID = BASE_PACKAGE_NAME + "USER_ID";
    /**
     * The walkthrough keys carry no prefix, unlike the keys above; renaming any key leaves values
     * already stored under the old name unreachable.
     */
    public static final String PREF_IS_WALKTHROUGH_DONE = "IS_WALKTHROUGH_DONE";
    public static final String PREF_IS_WALKTHROUGH_ADD_MUSIC_DONE = "IS_ADD_MUSIC_DONE";
    public static final String PREF_IS_WALKTHROUGH_RECORD_AUDIO_DONE = "IS_RECORD_AUDIO_DONE";
    private final SharedPreferences mPref;
    private static PreferencesHelper mInstance;


    private PreferencesHelper(Context context) {
        mPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Only the first call creates the instance, and later calls, even with another Context, are
     * ignored; the Context is used only to open the preferences file.
     */
    public static synchronized void initializeInstance(Context context) {
        if (mInstance == null) {
            mInstance = new PreferencesHelper(context);
        }
    }

    public static synchronized PreferencesHelper getInstance() {
        if (mInstance == null) {
            throw new IllegalStateException(PreferencesHelper.class.getSimpleName() +
                    " is not initialized, call initializeInstance(..) method first.");
        }
        return mInstance;
    }

    /**
     * Returns commit's success flag, which the other setters discard.
     */
    public boolean clearPreference() {
        return mPref.edit().clear().commit();
    }

    public void remove(String key) {
        mPref.edit().remove(key).commit();
    }

    public String getString(String key, String defaultValue) {
        return mPref.getString(key, defaultValue);
    }

    public void setString(String key, String value) {
        mPref.edit().putString(key, value).commit();
    }

    public int getInt(String key, int defaultValue) {
        return mPref.getInt(key, defaultValue);
    }

    public void setInt(String key, int value) {
        mPref.edit().putInt(key, value).commit();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return mPref.getBoolean(key, defaultValue);
    }

    public void setBoolean(String key, boolean value) {
        mPref.edit().putBoolean(key, value).commit();
    }

    public long getLong(String key, long defaultValue) {
        return mPref.getLong(key, defaultValue);
    }

    public void setLong(String key, long value) {
        mPref.edit().putLong(key, value).commit();
    }

    public float getFloat(String key, float defaultValue) {
        return mPref.getFloat(key, defaultValue);
    }

    public void setFloat(String key, float value) {
        mPref.edit().putFloat(key, value).commit();
    }
}
