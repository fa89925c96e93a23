/*
 * Wraps one private SharedPreferences file named after the app_name string and keeps a single
 * editor, created in the constructor and reused by every save. Each save puts one value and
 * commits it at once. Getters return "", -1 or false when a key is absent, unless the caller
 * passes its own default.
 */
package com.RalneRia.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.RalneRia.R;

public class PrefsManager {

    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    public PrefsManager(Context context) {
        // The file name comes from a string resource, so changing app_name switches to a
        // different, empty file.
        sharedPreferences = context.getSharedPreferences(context.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
    }

    public void saveString(String key, String val) {
        editor.putString(key, val);
        // commit() writes to disk synchronously on the calling thread before returning.
        editor.commit();
    }

    public void saveInt(String key, int val) {
        editor.putInt(key, val);
        editor.commit();
    }

    public void saveBoolean(String key, boolean val) {
        editor.putBoolean(key, val);
        editor.commit();
    }

    public String getString(String key) {
        return sharedPreferences.getString(key, "");
    }

    public String getString(String key, String defaltVal) {
        return sharedPreferences.getString(key, defaltVal);
    }

    public int getInt(String key) {
        // A stored -1 and a missing key read the same through this overload.
        return sharedPreferences.getInt(key, -1);
    }

    public int getInt(String key, int defaltVal) {
        return sharedPreferences.getInt(key, defaltVal);
    }

    public boolean getBoolean(String key) {
        return sharedPreferences.getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defaltVal) {
        return sharedPreferences.getBoolean(key, defaltVal);
    }

}
