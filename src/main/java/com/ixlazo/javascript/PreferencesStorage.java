/*
 * Exposes getItem, setItem and removeItem to the page's JavaScript as seStorage, backed by a
 * private SharedPreferences file. Values therefore outlive the activity and app restarts. Each
 * write is committed synchronously before the call returns.
 */
package com.ixlazo.javascript;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.JavascriptInterface;

/**
 * The page's local storage, kept in a SharedPreferences file of its own.
 */
public class PreferencesStorage {
    public static final String JS_INTERFACE_NAME = "seStorage";
    private static final String PREFS_NAME = "seStorage";

    private final SharedPreferences preferences;

    public PreferencesStorage(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    @JavascriptInterface
    public String getItem(String key) {
        // Returns null for a missing key, as the page's localStorage.getItem does.
        return preferences.getString(key, null);
    }

    @JavascriptInterface
    public void setItem(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }

    @JavascriptInterface
    public void removeItem(String key) {
        preferences.edit().remove(key).commit();
    }
}
