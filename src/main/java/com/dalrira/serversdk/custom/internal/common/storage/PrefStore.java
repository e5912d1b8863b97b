/*
 * Thin wrapper over one SharedPreferences instance. Reads return the given default when a key is
 * missing. Each put opens its own editor and commits with apply, so the value is visible to later
 * reads at once while the disk write happens in the background.
 */
package com.dalrira.serversdk.custom.internal.common.storage;

import android.content.SharedPreferences;

/**
 * Typed access to one SharedPreferences file.
 */
public class PrefStore {
    private final SharedPreferences prefs;

    public PrefStore(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public String getString(String key, String def) {
        return prefs.getString(key, def);
    }

    public long getLong(String key, long def) {
        return prefs.getLong(key, def);
    }

    public boolean getBoolean(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }
}
