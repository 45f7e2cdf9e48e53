package com.evtavio.androidaudiomobplugin;

import android.os.LocaleList;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The {@code DeviceUtils} class provides utility methods for retrieving language settings of the device.
 * It offers functionalities to get the primary and secondary languages used in the system.
 */
public class DeviceUtils {
    /**
     * Retrieves the primary language of the device.
     *
     * @return The primary language as a string.
     */
    public String getPrimaryLanguage() {
        try {
            // Example tag: "en-US". A failure returns an empty string rather than null.
            final Locale primaryLocale = Locale.getDefault();

            return getFormattedLanguage(primaryLocale);
        } catch (Exception exception) {
            Log.e(Constants.EVTAVIO_PREFIX, "Failed to retrieve primary device language: " + exception.getMessage());
            return "";
        }
    }

    /**
     * Retrieves the secondary languages of the device.
     *
     * @return An array of secondary languages as strings.
     */
    public String[] getSecondaryLanguages() {
        try {
            final List<String> secondaryLanguages = new ArrayList<>();
            // LocaleList.getDefault is available only from API 24.
            final LocaleList localeList = LocaleList.getDefault();

            // Start from index 1 to skip the primary language
            for (int i = 1; i < localeList.size(); i++) {
                final Locale locale = localeList.get(i);
                final String languageTag = locale.toLanguageTag();
                if (!secondaryLanguages.contains(languageTag)) { // Avoid duplicates
                    secondaryLanguages.add(languageTag);
                }
            }

            // A device with a single locale gives an empty array, and repeated later entries
            // appear once.
            return secondaryLanguages.toArray(new String[0]);
        } catch (Exception exception) {
            Log.e(Constants.EVTAVIO_PREFIX, "Failed to retrieve secondary device languages: " + exception.getMessage());
            // On failure an empty array is returned, never null.
            return new String[] {};
        }
    }

    /**
     * Formats the given {@code Locale} object into a BCP-47 compliant language tag.
     *
     * @param locale The {@code Locale} object to format.
     * @return The BCP-47 compliant language tag as a string.
     */
    private String getFormattedLanguage(Locale locale) {
        return locale.toLanguageTag();
    }
}
