package com.evtavio.androidaudiomobplugin;

import android.annotation.SuppressLint;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;
import android.webkit.WebSettings;

import com.unity3d.player.UnityPlayer;

/**
 * The {@code EvtavioAndroidPlugin} class is the primary interface for interacting with the Evtavio SDK on Android devices.
 * It provides methods for managing audio controls, handling advertising IDs, fetching network and device information,
 * and displaying web views with advertising content.
 */
public class EvtavioAndroidPlugin {
    private AudioController audioControllerReference;
    private AdvertisingIdUtils advertisingIdClientReference;
    private NetworkUtils networkUtilsReference;
    private SharedPreferenceUtils sharedPreferenceUtils;
    private DeviceUtils deviceUtils;
    private UserInterfaceUtils userInterfaceUtils;
    private CallHandlingUtils callHandlingUtils;
    /**
     * Set only after every field is assigned and the audio manager is set up. Volume and focus
     * calls check it; the other methods assume initializeAndroidPlugin has already run.
     */
    private boolean isAndroidPluginInitialized = false;

    /**
     * Creates the plugin's utilities, registers the phone state receiver and sets up the audio manager.
     */
    public void initializeAndroidPlugin()
    {
        // Calling this again replaces every utility and registers another receiver and content
        // observer. Registrations from earlier calls are not undone here.
        this.audioControllerReference = new AudioController();
        this.advertisingIdClientReference = new AdvertisingIdUtils();
        this.networkUtilsReference = new NetworkUtils();
        this.sharedPreferenceUtils = new SharedPreferenceUtils();
        this.deviceUtils = new DeviceUtils();
        this.userInterfaceUtils = new UserInterfaceUtils();
        this.callHandlingUtils = new CallHandlingUtils();

        final IntentFilter phoneStateFilter = new IntentFilter();
        phoneStateFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        // Registered on the application context, so the receiver is tied to the app rather than to
        // the current activity. It is registered before the audio setup below.
        UnityPlayer.currentActivity.getApplicationContext().registerReceiver(this.callHandlingUtils, phoneStateFilter);

        this.audioControllerReference.setAudioManager(UnityPlayer.currentActivity.getApplicationContext());
        // Set last, so if any step above throws, the guarded methods keep returning their
        // defaults.
        this.isAndroidPluginInitialized = true;
    }

    /**
     * Retrieves the current device volume as a percentage of the maximum volume.
     *
     * @return A float value representing the volume level, where 0.0 is muted and 1.0 is maximum volume.
     *         Returns 1.0 if the plugin is not yet initialized.
     */
    public float getVolume() {
        if(!isAndroidPluginInitialized) {
            // Full volume is reported before initialization, since there is no controller to
            // query.
            return 1.0f;
        }

        return this.audioControllerReference.getDeviceVolume();
    }

    /**
     * Sets the device volume to a specified percentage of the maximum volume.
     *
     * @param volumeAsPercentage A float value between 0.0 (mute) and 1.0 (maximum volume) to set the device's music volume.
     */
    public void setVolume(float volumeAsPercentage) {
        if(!isAndroidPluginInitialized) {
            // Before initialization the request is dropped, not queued.
            return;
        }

        this.audioControllerReference.setDeviceVolume(volumeAsPercentage);
    }

    /**
     * Requests audio focus for playing the ad.
     */
    public void requestAudioFocus() {
        if(!isAndroidPluginInitialized) {
            return;
        }

        this.audioControllerReference.requestAudioFocus();
    }

    /**
     * Abandons audio focus once the ad has finished playing.
     * This allows other audio applications to regain control of the audio output.
     */
    public void abandonAudioFocus() {
        if(!isAndroidPluginInitialized) {
            return;
        }

        this.audioControllerReference.abandonAudioFocus();
    }

    /**
     * Initiates an asynchronous fetch of the advertising ID.
     */
    public void fetchAdvertisingIdAsync() {
        // Requires initializeAndroidPlugin to have run, since the advertising ID utility is
        // created there. Poll getAdvertisingIdFetchCompleted before reading the ID.
        this.advertisingIdClientReference.fetchAdvertisingIdAsync(UnityPlayer.currentActivity.getApplicationContext());
    }

    /**
     * Checks the completion status of the advertising ID fetch.
     *
     * @return {@code true} if the advertising ID fetch has been completed, {@code false} otherwise.
     */
    public boolean getAdvertisingIdFetchCompleted() {
        return this.advertisingIdClientReference.isFetchComplete();
    }

    /**
     * Retrieves the fetched advertising ID.
     *
     * @return The advertising ID as a string.
     */
    public String getAdvertisingId() {
        return this.advertisingIdClientReference.getAdvertisingIdString();
    }

    /**
     * Checks if headphones are currently connected to the device.
     *
     * @return {@code true} if headphones are connected, {@code false} otherwise.
     */
    public boolean areHeadphonesConnected() {
        // Requires initializeAndroidPlugin to have run. Reflects only device events seen after the
        // callback was registered, and on API 22 and below it is always false.
        return this.audioControllerReference.getHeadphonesConnectedState();
    }

    /**
     * Checks if a shared preference value exists for the specified key.
     *
     * @param key The key associated with the shared preference value.
     * @return {@code true} if the shared preference value exists; {@code false} otherwise.
     */
    public boolean hasSharedPreferenceValue(String key) {
        // A null or empty key yields false, null or 0 from these reads rather than an exception.
        return this.sharedPreferenceUtils.HasSharedPreferenceValue(key, UnityPlayer.currentActivity.getApplicationContext());
    }

    /**
     * Retrieves a string value from shared preferences for the specified key.
     *
     * @param key The key associated with the shared preference value.
     * @return The string value associated with the key, or {@code null} if not found or an error occurs.
     */
    public String readSharedPreferenceStringValue(String key) {
        return this.sharedPreferenceUtils.ReadSharedPreferenceStringValue(key, UnityPlayer.currentActivity.getApplicationContext());
    }

    /**
     * Retrieves an integer value from shared preferences for the specified key.
     *
     * @param key The key associated with the shared preference value.
     * @return The integer value associated with the key, or {@code 0} if not found or an error occurs.
     */
    public int readSharedPreferenceIntValue(String key) {
        return this.sharedPreferenceUtils.ReadSharedPreferenceIntValue(key, UnityPlayer.currentActivity.getApplicationContext());
    }

    /**
     * Retrieves the current network type.
     * This method is annotated to suppress any warnings about missing permissions,
     * indicating that the caller is responsible for ensuring the appropriate permissions are granted.
     *
     * @return A string representing the network type (e.g., "Wi-Fi", "4G", etc.).
     */
    @SuppressLint("MissingPermission")
    public String getNetworkType() {
        // Returns "Wi-Fi", a cellular generation or "Unknown". Failures are reported as "Unknown",
        // never thrown.
        return this.networkUtilsReference.getNetworkType(UnityPlayer.currentActivity.getApplicationContext());
    }

    /**
     * Retrieves the name of the carrier for the device's current network.
     *
     * @return A string representing the carrier name.
     */
    public String getCarrierName() {
        return this.networkUtilsReference.getCarrierName(UnityPlayer.currentActivity.getApplicationContext());
    }

    /**
     * Retrieves the device model of the Android device.
     *
     * @return A string representing the device model.
     */
    public String getDeviceModel() {
        // Unlike the network getters, a failure here yields null instead of "Unknown".
        return this.networkUtilsReference.getDeviceModel();
    }

    /**
     * Retrieves the default user agent string.
     *
     * @return A string representing the default user agent.
     */
    public String getUserAgent() {
        return WebSettings.getDefaultUserAgent(UnityPlayer.currentActivity.getApplicationContext());
    }

    /**
     * Gets the primary language of the device.
     *
     * @return The primary language as a string.
     */
    public String getPrimaryLanguage() { return this.deviceUtils.getPrimaryLanguage(); }

    /**
     * Gets the secondary languages of the device.
     *
     * @return An array of secondary languages as strings.
     */
    public String[] getSecondaryLanguages() { return this.deviceUtils.getSecondaryLanguages(); }

    /**
     * Displays a WebView with the specified ad creative markup.
     *
     * @param markupString The HTML markup for the ad creative to display in the WebView.
     * @param x The X position where the WebView should be displayed on the screen.
     * @param y The Y position where the WebView should be displayed on the screen.
     * @param width The width of the WebView.
     * @param height The height of the WebView.
     */
    public void showWebView(String markupString, float x, float y, float width, float height) {
        this.userInterfaceUtils.loadWebView(markupString, x, y, width, height);
    }

    /**
     * Hides and disposes of the currently displayed WebView.
     */
    public void hideWebView() {
        this.userInterfaceUtils.disposeWebView();
    }

    /**
     * Displays the Ad skip button within the currently active WebView.
     */
    public void showWebViewSkipButton() {
        this.userInterfaceUtils.showSkipButton();
    }

    /**
     * Updates the countdown and progress bar state of the currently active WebView as the ad plays.
     *
     * @param updatedSecondsRemaining A value representing the seconds remaining of the ad, which will be updated in the active webview.
     * @param updatedProgressPercentage A value that represents the advertising playback progress percentage for the draw circle.
     */
    public void updateCountdown(float updatedSecondsRemaining, float updatedProgressPercentage) {
        this.userInterfaceUtils.updateCountdown(updatedSecondsRemaining, updatedProgressPercentage);
    }

    /**
     * Sets the icons of the info and skip buttons of the web view.
     *
     * @param infoButtonIconSerializedTexture The serialized Unity Texture byte array for the info button icon.
     * @param skipButtonIconSerializedTexture The serialized Unity Texture Byte array for the skip button icon.
     */
    public void setWebViewNativeIcons(byte[] infoButtonIconSerializedTexture, byte[] skipButtonIconSerializedTexture) {
        this.userInterfaceUtils.parseInfoAndSkipButtonIcons(infoButtonIconSerializedTexture, skipButtonIconSerializedTexture);
    }
}
