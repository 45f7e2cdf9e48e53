/*
 * Fetches the advertising ID on a new thread per call and publishes it through two volatile fields
 * that a caller polls. The caller waits for isFetchComplete to turn true, then reads the ID
 * string.
 */
package com.evtavio.androidaudiomobplugin;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * The {@code AdvertisingIdUtils} class fetches the device's advertising ID from Google Play services
 * off the main thread, which the client refuses, and keeps it for the SDK to read once the fetch completes.
 */
class AdvertisingIdUtils {
    // Volatile, as the fetch thread writes them and Unity's thread reads them.
    private volatile String advertisingIdString = "";
    private volatile boolean isFetchComplete = false;

    /**
     * Starts fetching the advertising ID on a background thread.
     *
     * @param context The context used to reach Google Play services.
     */
    public void fetchAdvertisingIdAsync(Context context) {
        // Reset before the thread starts, so a poll right after this call cannot see the previous
        // fetch's completion. The ID itself is not cleared, so a failed retry keeps returning the
        // last ID fetched, or the empty string if none was.
        this.isFetchComplete = false;

        new Thread(() -> {
            try {
                this.advertisingIdString = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
            } catch (Exception exception) {
                // Any exception is only logged under the plug-in's prefix, and the ID field keeps
                // its former value.
                Log.i(Constants.EVTAVIO_PREFIX, "Failed to fetch the advertising ID: " + exception.getMessage());
            } finally {
                // Complete on failure too, so a caller polling for completion stops either way.
                this.isFetchComplete = true;
            }
        }).start();
    }

    /**
     * @return {@code true} once the last fetch has ended, successfully or not.
     */
    public boolean isFetchComplete() {
        return this.isFetchComplete;
    }

    /**
     * @return The fetched advertising ID, or an empty string if none was fetched.
     */
    public String getAdvertisingIdString() {
        return this.advertisingIdString;
    }
}
