/*
 * Robolectric tests of the plug-in's audio side, driven through the shadowed AudioManager, the
 * volume setting's content URI and phone-state broadcasts. setUp points
 * UnityPlayer.currentActivity at a fresh activity and registers callbacks that append labels to
 * fired, so each test checks which events happened, and in what order, by comparing that list.
 */
package com.evtavio.androidaudiomobplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowAudioManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PluginAudioTest {
    private final List<String> fired = new ArrayList<>();
    private Activity activity;
    private AudioManager audioManager;
    private final EvtavioAndroidPlugin plugin = new EvtavioAndroidPlugin();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        audioManager = (AudioManager) activity.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        new AudioController().setCallbacks(() -> fired.add("volume"));
        // CallHandlingUtils keeps its callbacks in static fields, so setting them on a throwaway
        // instance reaches whichever receiver instance the plug-in uses.
        new CallHandlingUtils().setCallbacks(() -> fired.add("call started"), () -> fired.add("call ended"));
    }

    @Test
    public void volumeAndFocusCallsWaitForInitialization() {
        // The stream is set to 3 steps first, so the check below proves setVolume(1.0f) changed
        // nothing before initialization.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        plugin.setVolume(1.0f);
        plugin.requestAudioFocus();

        // Before initialization, getVolume is expected to report 1.0, not the stream's 3 steps.
        assertEquals(1.0f, plugin.getVolume(), 0f);
        assertEquals(3, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(null, shadowOf(audioManager).getLastAudioFocusRequest());
    }

    @Test
    public void volumeIsAFractionOfTheMaximumThatRoundTripsAndOutOfRangeValuesAreDropped() {
        plugin.initializeAndroidPlugin();
        final int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        plugin.setVolume(0.5f);
        // Volume is a fraction of the stream maximum rounded to whole steps. With a maximum of,
        // say, 15, 0.5 gives Math.round(7.5) = 8 steps, and getVolume then reports 8/15.
        final int steps = Math.round(0.5f * max);
        assertEquals(steps, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals((float) steps / max, plugin.getVolume(), 1e-6f);

        // Both values lie outside 0 to 1, so the stream must stay at the steps set above rather
        // than be clamped to the maximum or to zero.
        plugin.setVolume(1.5f);
        plugin.setVolume(-0.1f);
        assertEquals(steps, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

        // Round trip for every step: reading the volume as a fraction and writing it back must
        // land on the same step, so rounding never drifts by one.
        for (int step = 0; step <= max; step++) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, step, 0);
            plugin.setVolume(plugin.getVolume());
            assertEquals(step, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        }
    }

    @Test
    public void focusIsRequestedTransientlyAndTheSameRequestAbandoned() {
        plugin.initializeAndroidPlugin();
        // Abandoning before any request must not reach AudioManager.
        plugin.abandonAudioFocus();
        assertEquals(null, shadowOf(audioManager).getLastAbandonedAudioFocusRequest());

        plugin.requestAudioFocus();
        final ShadowAudioManager.AudioFocusRequest request = shadowOf(audioManager).getLastAudioFocusRequest();
        // Focus is requested as transient gain, and abandoning must pass the very same
        // AudioFocusRequest object, which assertSame checks by identity.
        assertEquals(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT, request.audioFocusRequest.getFocusGain());

        plugin.abandonAudioFocus();
        assertSame(request.audioFocusRequest, shadowOf(audioManager).getLastAbandonedAudioFocusRequest());
    }

    @Test
    public void settingsChangesAndDevicesPostTheVolumeCallbackAndHeadphonesAreFollowed() {
        plugin.initializeAndroidPlugin();
        fired.clear();

        // Notifying the music volume setting's URI imitates a user changing volume; idling the
        // main looper delivers the observer's callback.
        activity.getContentResolver().notifyChange(Settings.System.getUriFor(Settings.System.VOLUME_SETTINGS_INT[AudioManager.STREAM_MUSIC]), null);
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(List.of("volume"), fired);

        final AudioDeviceInfo headphones = AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_WIRED_HEADPHONES).build();
        final AudioDeviceInfo speaker = AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER).build();
        shadowOf(audioManager).addOutputDevice(speaker, true);
        assertFalse(plugin.areHeadphonesConnected());
        shadowOf(audioManager).addOutputDevice(headphones, true);
        assertTrue(plugin.areHeadphonesConnected());
        shadowOf(audioManager).removeOutputDevice(headphones, true);
        shadowOf(activity.getMainLooper()).idle();
        assertFalse(plugin.areHeadphonesConnected());
        // Four volume callbacks are expected: one for the settings change, and one for each of the
        // three output-device changes (speaker added, headphones added, headphones removed).
        assertEquals(List.of("volume", "volume", "volume", "volume"), fired);
    }

    @Test
    public void phoneStateBroadcastsReportCallsStartingAndEnding() {
        plugin.initializeAndroidPlugin();
        fired.clear();

        // RINGING must map to call started and IDLE to call ended; a broadcast with a null state
        // must fire nothing.
        sendPhoneState(TelephonyManager.EXTRA_STATE_RINGING);
        sendPhoneState(TelephonyManager.EXTRA_STATE_IDLE);
        sendPhoneState(null);

        assertEquals(List.of("call started", "call ended"), fired);
    }

    private void sendPhoneState(String state) {
        // Sent as a real broadcast, so it reaches the receiver set up at initialization. Idling
        // the main looper then runs the delivery and the UI-thread post the receiver makes.
        activity.getApplicationContext().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
        shadowOf(activity.getMainLooper()).idle();
    }
}
