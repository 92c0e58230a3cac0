/*
 * Reads and writes single typed values in named private SharedPreferences files through static
 * calls, and fetches the preferences object again on every call instead of holding one. The
 * writers are overloaded on the value's static type, and each typed reader must match the type
 * that was used to write its key.
 */
package com.beltavel.lzweather.frame;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Each call opens the private preferences file named strPrefName. commit() writes synchronously
 * and blocks the calling thread until the disk write finishes.
 */
public class PreferenceUtils {
    /**
     * The overload is chosen at compile time: write(ctx, "p", "k", 5) stores an int, and a later
     * readString or readBoolean on "k" throws ClassCastException, as SharedPreferences does for a
     * type mismatch.
     */
    public static void write(Context context,String strPrefName,String strKeyName, int value) {
        SharedPreferences settings = context.getSharedPreferences(strPrefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor edt = settings.edit();
        edt.putInt(strKeyName, value);
        edt.commit();
    }
    public static void write(Context context,String strPrefName,String strKeyName, boolean value) {
        SharedPreferences settings = context.getSharedPreferences(strPrefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor edt = settings.edit();
        edt.putBoolean(strKeyName, value);
        edt.commit();
    }
    public static void write(Context context,String strPrefName,String strKeyName, String value) {
        SharedPreferences settings = context.getSharedPreferences(strPrefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor edt = settings.edit();
        edt.putString(strKeyName, value);
        edt.commit();
    }
    public static int readInt(Context context,String strPrefName,String strKeyName, int defaultVal) {
        SharedPreferences settings = context.getSharedPreferences(strPrefName, Context.MODE_PRIVATE);
        return settings.getInt(strKeyName,defaultVal);
    }
    /**
     * A missing key reads as 0, so an absent value and a stored 0 look the same.
     */
    public static int readInt(Context context,String strPrefName,String strKeyName) {
        SharedPreferences settings = context.getSharedPreferences(strPrefName, Context.MODE_PRIVATE);
        return settings.getInt(strKeyName,0);
    }
    /**
     * When defaultVal is null, a missing key also yields null.
     */
    public static String readString(Context context,String strPrefName,String strKeyName, String defaultVal) {
        SharedPreferences settings = context.getSharedPreferences(strPrefName, Context.MODE_PRIVATE);
        return settings.getString(strKeyName,defaultVal);
    }
    /**
     * Returns the stored string, or null when the key is absent.
     */
    public static String readString(Context context,String strPrefName,String strKeyName, String[] defaultVal) {
        SharedPreferences settings = context.getSharedPreferences(strPrefName, Context.MODE_PRIVATE);
        return settings.getString(strKeyName,null);
    }
    public static boolean readBoolean(Context context,String strPrefName,String strKeyName, boolean defaultVal) {
        SharedPreferences settings = context.getSharedPreferences(strPrefName, Context.MODE_PRIVATE);
        return settings.getBoolean(strKeyName,defaultVal);
    }
    /**
     * A missing key reads as false.
     */
    public static boolean readBoolean(Context context,String strPrefName,String strKeyName) {
        SharedPreferences settings = context.getSharedPreferences(strPrefName, Context.MODE_PRIVATE);
        return settings.getBoolean(strKeyName,false);
    }
    /**
     * Removing a key that is not present leaves the file unchanged.
     */
    public static void remove(Context context, String strPrefName, String strKeyName){
        SharedPreferences settings = context.getSharedPreferences(strPrefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor edt = settings.edit();
        edt.remove(strKeyName);
        edt.commit();
    }
    /**
     * Clears every key in strPrefName only and leaves other preference files untouched.
     */
    public static void clear(Context context, String strPrefName){
        SharedPreferences settings = context.getSharedPreferences(strPrefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor edt = settings.edit();
        edt.clear();
        edt.commit();
    }

}
