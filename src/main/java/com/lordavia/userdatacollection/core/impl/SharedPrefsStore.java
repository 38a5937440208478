/*
 * Adapts Android SharedPreferences to the PreferenceStore interface for one named private file.
 * Every read and write looks the file up again by name through the stored context. Every write
 * commits a single key with its own editor.
 */
package com.lordavia.userdatacollection.core.impl;

import android.content.Context;
import android.content.SharedPreferences;

import api.PreferenceStore;

/**
 * 基于 SharedPreferences 的配置存储
 */
public class SharedPrefsStore implements PreferenceStore {
    public Context context;
    public String prefsName;

    public SharedPrefsStore(Context context, String prefsName) {
        this.context = context;
        this.prefsName = prefsName;
    }

    public SharedPreferences getPreferences() {
        // MODE_PRIVATE limits the file to this app; Android caches the instance per name, so
        // repeated lookups do not reload the file.
        return context.getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
    }

    @Override
    public boolean getBoolean(String key) {
        // Missing keys read as false.
        return getPreferences().getBoolean(key, false);
    }

    @Override
    public long getLong(String key, long defaultValue) {
        return getPreferences().getLong(key, defaultValue);
    }


    @Override
    public String getString(String key, String defaultValue) {
        return getPreferences().getString(key, defaultValue);
    }

    @Override
    public void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putBoolean(key, value);
        // apply updates memory at once and writes to disk in the background, so a read right after
        // sees the value, but it is not on disk when this returns.
        editor.apply();
    }

    @Override
    public void putLong(String key, long value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putLong(key, value);
        editor.apply();
    }

    @Override
    public void putString(String key, String value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString(key, value);
        editor.apply();
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        return getPreferences().getBoolean(key, defaultValue);
    }
}
