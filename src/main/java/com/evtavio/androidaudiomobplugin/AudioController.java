package com.evtavio.androidaudiomobplugin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.concurrent.Executor;

/**
 * The {@code AudioController} class handles audio control functionalities, including managing audio focus, changes in the device volume, and detecting the connection state of headphones on Android devices.
 * It implements audio focus management and listens for volume and audio device connection changes to provide input to the SDK.
 */
class AudioController extends ContentObserver {
    private AudioManager audioManager = null;
    private AudioFocusRequest audioFocusRequest = null;
    private AudioDeviceCallback audioDeviceCallback;
    private AudioManager.OnAudioFocusChangeListener audioFocusChangeListener = null;
    private boolean areHeadphonesConnected = false;
    private int maxVolume = 0;
    /**
     * Static, so every instance shares one callback and the last setCallbacks call wins.
     * Notifications are dropped while it is null.
     */
    private static Runnable volumeChangedCallback;

    /**
     * Initializes the {@code AudioController} with a null handler for volume change events.
     */
    public AudioController() {
        // With a null handler, onChange runs on a system binder thread rather than the main
        // thread. That is why notifyVolumeChanged posts the callback to the UI thread.
        super(null);
    }

    /**
     * Sets up the {@code AudioManager} instance and necessary callbacks to handle audio focus and device connection changes.
     *
     * @param context The context used to retrieve the {@code AudioManager}.
     */
    public void setAudioManager(Context context) {
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        // Must run before the registration below, which passes the field this builds.
        setupAudioDeviceCallback();

        // Read once. getDeviceVolume and setDeviceVolume divide and multiply by this cached step
        // count.
        this.maxVolume = this.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        // AudioDeviceCallback exists only from API 23, the first level above LOLLIPOP_MR1. On
        // older devices the headphone flag is never set.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            this.audioManager.registerAudioDeviceCallback(this.audioDeviceCallback, null);
        }

        // Observes every system setting, descendants included, so onChange and the volume callback
        // also fire for changes unrelated to volume.
        context.getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, this);

        // Assigned last. On API 26 and up, requestAudioFocus does nothing while this is still
        // null.
        this.audioFocusChangeListener = this::OnAudioFocusChange;
    }

    /**
     * Sets the callback function to be executed when a volume change event occurs.
     *
     * @param volumeChangedCallback The callback to execute on volume change events.
     */
    public void setCallbacks(Runnable volumeChangedCallback) {
        AudioController.volumeChangedCallback = volumeChangedCallback;
    }

    /**
     * Returns the status of the headphones connection.
     *
     * @return {@code true} if headphones are connected, {@code false} otherwise.
     */
    public boolean getHeadphonesConnectedState() {
        return this.areHeadphonesConnected;
    }

    /**
     * Retrieves the current device volume as a percentage of the maximum volume.
     *
     * @return A float representing the volume level between 0.0 and 1.0 (0% to 100%).
     */
    public float getDeviceVolume() {
        // Example: 7 of 15 steps gives about 0.47. Requires setAudioManager to have run, which the
        // plugin ensures before calling this.
        return (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / maxVolume;
    }

    /**
     * Sets the Android device volume to a specified percentage of the maximum volume level.
     *
     * @param volumeAsPercentage The desired volume level as a percentage (0.0 for mute, 1.0 for maximum volume).
     */
    public void setDeviceVolume(float volumeAsPercentage) {
        // Check if the volume percentage is out of bounds
        if (volumeAsPercentage < 0.0f || volumeAsPercentage > 1.0f) {
            // Values outside 0.0 to 1.0 are dropped silently and the volume stays as it was.
            return;
        }

        // Round to the nearest step, so a fraction read back from getDeviceVolume sets the same step
        int volumeSteps = Math.round(volumeAsPercentage * maxVolume);

        // Set the calculated volume steps for the music stream
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volumeSteps, AudioManager.FLAG_SHOW_UI);
    }

    /**
     * Requests audio focus from the {@code AudioManager} for music playback.
     */
    public void requestAudioFocus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On API 26 and up a request needs the listener, so nothing is requested before
            // setAudioManager has assigned it.
            if(this.audioFocusChangeListener == null) {
                return;
            }

            // If conditions are met, prepare the audio focus request
            this.audioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                    .setOnAudioFocusChangeListener(this.audioFocusChangeListener)
                    .build();
            // Transient gain asks for focus for a short playback. The request is kept because
            // abandonAudioFocus must pass the same object, and each call replaces it with a new
            // one.
            this.audioManager.requestAudioFocus(this.audioFocusRequest);
        }
        else {
            // For Android versions lower than Oreo, we skip the focus change listener check here
            this.audioManager.requestAudioFocus(this.audioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        }
    }

    /**
     * Abandons audio focus if it is currently held by the app.
     */
    @SuppressLint("SuspiciousIndentation")
    public void abandonAudioFocus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Check if we can abandon the audio focus request
            if (this.audioFocusRequest == null) {
                // Before any request on API 26 and up there is nothing to abandon.
                return;
            }

            this.audioManager.abandonAudioFocusRequest(this.audioFocusRequest);
        } else {
            if(this.audioFocusChangeListener == null) {
                return;
            }
            // Below API 26 focus is identified by the listener, so this must be the same one given
            // to requestAudioFocus.
            this.audioManager.abandonAudioFocus(this.audioFocusChangeListener);
        }
    }

    /**
     * Sets up the audio device callback to listen for headphone connections and disconnections.
     */
    private void setupAudioDeviceCallback() {
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                // Initialize the audio device callback to handle added and removed devices
                this.audioDeviceCallback = new AudioDeviceCallback() {

                    @Override
                    public void onAudioDevicesAdded(AudioDeviceInfo[] addedDevices) {
                        try {
                            // Notify about any volume change
                            notifyVolumeChanged();

                            // Check for wired headphones or Bluetooth A2DP connections
                            for (final AudioDeviceInfo deviceInfo : addedDevices) {
                                if (deviceInfo.getType() == AudioDeviceInfo.TYPE_WIRED_HEADPHONES || deviceInfo.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP) {
                                    // The flag follows the last add or remove of a wired headphone
                                    // or A2DP device, not a count. Removing any one such device
                                    // clears it, even if another is still connected.
                                    areHeadphonesConnected = true;
                                }
                            }
                        } catch (Exception exception) {
                            Log.i(Constants.EVTAVIO_PREFIX, "Failed to add an audio device: " + exception.getMessage());
                        }
                    }

                    @Override
                    public void onAudioDevicesRemoved(AudioDeviceInfo[] removedDevices) {
                        try {
                            // Notify about any volume change
                            notifyVolumeChanged();

                            // Check if wired headphones or Bluetooth A2DP devices were disconnected
                            for (final AudioDeviceInfo deviceInfo : removedDevices) {
                                if (deviceInfo.getType() == AudioDeviceInfo.TYPE_WIRED_HEADPHONES || deviceInfo.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP) {
                                    areHeadphonesConnected = false;
                                }
                            }
                        } catch (Exception exception) {
                            Log.i(Constants.EVTAVIO_PREFIX, "Failed to remove an audio device: " + exception.getMessage());
                        }
                    }
                };
            }
        } catch (Exception exception) {
            Log.i(Constants.EVTAVIO_PREFIX, "Failed to find an audio device: " + exception.getMessage());
        }
    }

    /**
     * Override onChange() callback, to notify when the system settings, such as the volume, have changed.
     */
    @Override
    public void onChange(boolean selfChange) {
        // Fires for any system setting change. The callback must read the new volume itself,
        // because no value is passed.
        this.notifyVolumeChanged();
    }

    /**
     * Placeholder for handling changes in audio focus. Currently, it does nothing.
     */
    private void OnAudioFocusChange(int focusChange) {

    }

    /**
     * Runs the volume changed callback on the UI thread, if one is set.
     */
    private void notifyVolumeChanged() {
        // currentActivity is read on each notification, so the callback runs on the UI thread of
        // whichever activity is current at that moment.
        Executor executor = UnityPlayer.currentActivity::runOnUiThread;

        if(volumeChangedCallback == null) {
            return;
        }

        executor.execute(volumeChangedCallback);
    }
}
