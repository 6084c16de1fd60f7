/*
 * Wraps one SharedPreferences file, named by FGB_SAVE_VALUE, with static typed save and get pairs
 * for strings, ints, booleans, floats and longs. The static context must be set before any call.
 * Each save writes synchronously with commit and logs any exception through ExceptionHandler,
 * while each get returns the caller's default when the stored value has another type. Reading a
 * string first runs a one-time move of string entries from the "MyPreferences" file, and
 * setNameUserValue sends all later calls to another file.
 */
package com.calvotor.f2fextension;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public final class UserValue {

    /**
     * In-memory guard so mirageFromOldRef does its work at most once per process; the persisted
     * F2F_HAVE_MIRAGE_OLD flag covers later launches.
     */
    private static boolean mHaveMirage;
    /**
     * Must be assigned before use: a null context makes the getSharedPreferences call throw
     * NullPointerException, which the save methods catch and log but the getters let through,
     * since they catch only ClassCastException.
     */
    public static Context context;
    /**
     * Read afresh on every call, so changing it through setNameUserValue splits earlier and later
     * values across two files.
     */
    private static String FGB_SAVE_VALUE = "F2F_SAVE_VALUE";

    public static void saveValueString(String key, String value) {
        try {
            SharedPreferences settings = context.getSharedPreferences(
                    FGB_SAVE_VALUE, 0);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(key, value);
            // commit blocks until the write finishes; mode 0 passed above is Context.MODE_PRIVATE.
            editor.commit();
        } catch (Exception e) {
            ExceptionHandler.getInstance().logException(e,
                    "saveValueString");
        }
    }

    public static String getValueDataString(String key, String defaultValue) {

        // Only the string getter triggers the move, so legacy string values are already in place
        // before the first string read.
        mirageFromOldRef();

        try {
            SharedPreferences settings = context.getSharedPreferences(
                    FGB_SAVE_VALUE, 0);
            return settings.getString(key, defaultValue);

        } catch (ClassCastException e) {

            return defaultValue;
        }

    }
    public static void saveValueInt(String key, int value) {
        try {
            SharedPreferences settings = context.getSharedPreferences(
                    FGB_SAVE_VALUE, 0);
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt(key, value);
            editor.commit();
        } catch (Exception e) {
            ExceptionHandler.getInstance().logException(e,
                    "saveValueInt");
        }
    }

    public static void saveValueBool(String key, boolean value) {
        try {
            SharedPreferences settings = context.getSharedPreferences(
                    FGB_SAVE_VALUE, 0);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean(key, value);
            editor.commit();
        } catch (Exception e) {
            ExceptionHandler.getInstance().logException(e,
                    "saveValueInt");
        }
    }

    public static int getValueDataInt(String key, int defaultValue) {
        try {
            SharedPreferences settings = context.getSharedPreferences(
                    FGB_SAVE_VALUE, 0);
            return settings.getInt(key, defaultValue);
        } catch (ClassCastException e) {
            return defaultValue;
        }

    }

    public static boolean getValueDataBool(String key, boolean defaultValue) {
        try {
            SharedPreferences settings = context.getSharedPreferences(
                    FGB_SAVE_VALUE, 0);
            return settings.getBoolean(key, defaultValue);
        } catch (ClassCastException e) {
            return defaultValue;
        }

    }

    public static void saveValueFloat(String _key, float _value) {
        try {
            SharedPreferences settings = context.getSharedPreferences(
                    FGB_SAVE_VALUE, 0);
            SharedPreferences.Editor editor = settings.edit();
            editor.putFloat(_key, _value);
            editor.commit();
        } catch (Exception e) {
            ExceptionHandler.getInstance().logException(e,
                    "saveValueFloat");
        }
    }

    public static float getValueDataFloat(String _key, float defaultValue) {
        try {
            SharedPreferences settings = context.getSharedPreferences(
                    FGB_SAVE_VALUE, 0);
            return settings.getFloat(_key, defaultValue);

        } catch (ClassCastException e) {

            return defaultValue;
        }
    }

    public static void saveValueLong(String _key, long _value) {
        try {
            SharedPreferences settings = context.getSharedPreferences(
                    FGB_SAVE_VALUE, 0);
            SharedPreferences.Editor editor = settings.edit();
            editor.putLong(_key, _value);
            editor.commit();
        } catch (Exception e) {
            ExceptionHandler.getInstance().logException(e,
                    "saveValueInt");
        }
    }

    public static long getValueDataLong(String _key, long defaultValue) {
        try {
            SharedPreferences settings = context.getSharedPreferences(
                    FGB_SAVE_VALUE, 0);
            return settings.getLong(_key, defaultValue);

        } catch (ClassCastException e) {

            return defaultValue;
        }
    }

    // Moves string values from the legacy "MyPreferences" store into the current one, once.
    protected static void mirageFromOldRef() {

        if (mHaveMirage)
            return;

        // getValueDataBool and saveValueBool do not call this method, so checking and setting the
        // flag cannot recurse.
        if (getValueDataBool("F2F_HAVE_MIRAGE_OLD", false)) {

            mHaveMirage = true;

            return;
        }

        // Both flags are set before any copying, so a copy that fails partway is not tried again
        // on a later call.
        mHaveMirage = true;

        saveValueBool("F2F_HAVE_MIRAGE_OLD", true);

        SharedPreferences settings = context
                .getSharedPreferences("MyPreferences", 0);

        Map<String, ?> keys = settings.getAll();

        for (String key : keys.keySet()) {
            try {

                // Entries that are not strings throw here and are skipped, so they stay in the old
                // file; null values are skipped too.
                String value = settings.getString(key, null);

                if (value != null) {

                    saveValueString(key, value);

                    // Each key is removed from the old file right after its copy call, each with
                    // its own commit.
                    settings.edit().remove(key).commit();
                }

            } catch (ClassCastException e) {
            }
        }

    }

    public static void setNameUserValue(String _name){
        // An empty name restores the default file name, and a null name throws
        // NullPointerException here. mHaveMirage is not reset, so the move does not run again for
        // the new file in this process.
        if(_name.isEmpty())
            FGB_SAVE_VALUE = "F2F_SAVE_VALUE";
        else
            FGB_SAVE_VALUE = _name;
    }
}
