/*
 * Wraps one private SharedPreferences file in a process-wide singleton and exposes static typed
 * setters and getters over it. initialize must run once before any other call, because the
 * constructor it triggers is what assigns the static mPref that every static accessor reads;
 * getInstance throws IllegalStateException until then. Each write opens its own editor and commits
 * synchronously, and each read falls back to a fixed default when the key is absent.
 */
package com.dradato.tzfe.cmon.module.storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public class PreferenceManager {
    private final String PREF_NAME = "com.dradato.tzfe.pref";
    private final String TAG = getClass().getName();

    private static final boolean DEFAULT_VALUE_BOOLEAN = false;
    /**
     * Absent numeric keys read back as -1, so a stored -1 cannot be told apart from a missing key.
     */
    private static final int DEFAULT_VALUE_INT = -1;
    private static final long DEFAULT_VALUE_LONG = -1;
    private static final float DEFAULT_VALUE_FLOAT = -1;
    private static final String DEFAULT_VALUE_STRING = "";
    /**
     * getValue returns null, not an empty set, when the key is absent.
     */
    private static final Set<String> DEFAULT_VALUE_STRING_SET = null;

    private static PreferenceManager instance;
    /**
     * Static and assigned only by the constructor, so every static setter and getter throws
     * NullPointerException if called before initialize.
     */
    private static SharedPreferences mPref;


    private PreferenceManager(Context context) {
        mPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public synchronized static void initialize(Context context) {
        // Later calls keep the preferences from the first context; a different context passed
        // afterward is ignored.
        if(instance==null) {
            instance = new PreferenceManager(context);
        }
    }
    public synchronized static PreferenceManager getInstance() {
        if(instance==null) {
            throw new IllegalStateException(PreferenceManager.class.getSimpleName() +
                    " is not initialized, call initializeInstance(..) method first.");
        }
        return instance;
    }

    public static boolean setValue(String key, String value) {
        // commit() writes on the calling thread and returns false if the write fails.
        return mPref.edit().putString(key, value).commit();
    }

    public static boolean setValue(String key, boolean value) {
        return mPref.edit().putBoolean(key, value).commit();
    }

    public static boolean setValue(String key, int value) {
        return mPref.edit().putInt(key, value).commit();
    }

    public static boolean setValue(String key, long value) {
        return mPref.edit().putLong(key, value).commit();
    }

    public static boolean setValue(String key, float value) {
        return mPref.edit().putFloat(key, value).commit();
    }

    public static boolean setValue(String key, Set<String> value) {
        return mPref.edit().putStringSet(key, value).commit();
    }

    public static String getStringValue(String key) {
        return mPref.getString(key, DEFAULT_VALUE_STRING);
    }

    public static boolean getBooleanValue(String key) {
        return mPref.getBoolean(key, DEFAULT_VALUE_BOOLEAN);
    }

    public static int getIntValue(String key) {
        return mPref.getInt(key, DEFAULT_VALUE_INT);
    }

    public static long getLongValue(String key) {
        return mPref.getLong(key, DEFAULT_VALUE_LONG);
    }

    public static float getFloatValue(String key) {
        return mPref.getFloat(key, DEFAULT_VALUE_FLOAT);
    }

    public static Set<String> getValue(String key) {
        return mPref.getStringSet(key, DEFAULT_VALUE_STRING_SET);
    }

    public static void remove(String key) {
        // The commit result is dropped, so a failed removal goes unreported to the caller.
        mPref.edit().remove(key).commit();
    }

    /**
     * Removes every key in this preference file, not just keys set through this class.
     */
    public static boolean clear() { return mPref.edit().clear().commit(); }

}
