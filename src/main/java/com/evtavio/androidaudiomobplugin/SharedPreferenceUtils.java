package com.evtavio.androidaudiomobplugin;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

/**
 * The {@code SharedPreferenceUtils} class provides utilities for reading values from SharedPreferences
 * and checking if specific keys exist within the preferences.
 */
class SharedPreferenceUtils {
    /**
     * Checks if a shared preference value exists for the specified key.
     *
     * @param key The key associated with the shared preference value.
     * @param context The context used to access the shared preferences.
     * @return {@code true} if the shared preference value exists; {@code false} otherwise.
     */
    public boolean HasSharedPreferenceValue(String key, Context context) {
        try {
            // A null or empty key returns before the preferences are opened.
            if (key == null || key.isEmpty()) {
                Log.i(Constants.EVTAVIO_PREFIX, "Can't check shared preference string, key is null or empty.");
                return false;
            }

            final SharedPreferences sharedPreferences = GetSharedPreferences(context);
            // True for a key of any stored type, so it does not mean a string or int read will
            // succeed.
            return sharedPreferences.contains(key);
        } catch (Exception exception) {
            Log.i(Constants.EVTAVIO_PREFIX, "Failed to check if SharedPreference key exists: " + exception.getMessage());
            return false;
        }
    }

    /**
     * Reads a string value from the shared preferences for the specified key.
     *
     * @param key The key associated with the shared preference value.
     * @param context The context used to access the shared preferences.
     * @return The string value associated with the key, or {@code null} if the key does not exist or an error occurs.
     */
    public String ReadSharedPreferenceStringValue(String key, Context context) {
        try {
            if (key == null || key.isEmpty()) {
                Log.i(Constants.EVTAVIO_PREFIX, "Can't read shared preference string, key is null or empty.");
                return null;
            }

            final SharedPreferences sharedPreferences = GetSharedPreferences(context);

            // A key stored with another type makes getString throw ClassCastException, which is
            // caught and returns null.
            return sharedPreferences.getString(key, null);
        } catch (Exception exception) {
            Log.i(Constants.EVTAVIO_PREFIX, "Failed to read SharedPreference string: " + exception.getMessage());

            return null;
        }
    }

    /**
     * Reads an integer value from the shared preferences for the specified key.
     *
     * @param key The key associated with the shared preference value.
     * @param context The context used to access the shared preferences.
     * @return The integer value associated with the key, or {@code 0} if the key does not exist or an error occurs.
     */
    public int ReadSharedPreferenceIntValue(String key, Context context) {
        try {
            if (key == null || key.isEmpty()) {
                Log.i(Constants.EVTAVIO_PREFIX, "Can't read shared preference string, key is null or empty.");
                return 0;
            }

            final SharedPreferences sharedPreferences = GetSharedPreferences(context);

            // A missing key and a stored 0 both return 0, so callers cannot tell them apart.
            if (!sharedPreferences.contains(key)) {
                return 0;
            }

            // A non-int value throws ClassCastException, which is caught below and returns 0.
            return sharedPreferences.getInt(key, 0);
        } catch (Exception exception) {
            Log.i(Constants.EVTAVIO_PREFIX, "Failed to read SharedPreference int: " + exception.getMessage());

            return 0;
        }
    }

    /**
     * Retrieves the {@code SharedPreferences} instance based on the current Android API level.
     *
     * @param context The context used to access the shared preferences.
     * @return The {@code SharedPreferences} instance for the application.
     */
    private SharedPreferences GetSharedPreferences(Context context) {
        // Both branches open the same default preferences file in private mode.
        // getDefaultSharedPreferencesName exists only from API 24.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return context.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(context),
                    Context.MODE_PRIVATE);
        }
        else {
            return PreferenceManager.getDefaultSharedPreferences(context);
        }
    }
}
