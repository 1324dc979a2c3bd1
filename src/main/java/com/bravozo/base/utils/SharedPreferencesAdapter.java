/*
 * Wraps one SharedPreferences file and uses a single shared Moshi instance; each call builds the
 * adapter for the class it is given.
 */
package com.bravozo.base.utils;

import android.content.SharedPreferences;

import com.squareup.moshi.Moshi;

import java.io.IOException;

/**
 * Keeps objects in shared preferences as JSON. Saving null removes the key; loading a missing or
 * unreadable key gives null.
 */
public class SharedPreferencesAdapter<T> {
    private static final Moshi MOSHI = new Moshi.Builder().build();
    private final SharedPreferences preferences;

    public SharedPreferencesAdapter(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public T load(String key, Class<T> clazz) {
        String json = preferences.getString(key, null);
        if (json == null) {
            return null;
        }
        try {
            return MOSHI.adapter(clazz).fromJson(json);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    public void save(T value, String key, Class<T> clazz) {
        if (value == null) {
            // apply() changes the in-memory value at once and writes to disk in the background.
            preferences.edit().remove(key).apply();
        } else {
            preferences.edit().putString(key, MOSHI.adapter(clazz).toJson(value)).apply();
        }
    }
}
