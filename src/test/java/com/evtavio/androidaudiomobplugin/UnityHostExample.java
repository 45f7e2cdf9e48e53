/*
 * Calls the plug-in once end to end on Robolectric, in the order a Unity host would. Callbacks are
 * registered first, then the plug-in is initialized. Audio, the advertising ID, shared
 * preferences, device queries, the banner and a phone-state broadcast are then exercised in turn.
 * Nothing is asserted, so the printed lines are the only output.
 */
package com.evtavio.androidaudiomobplugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * Does Unity's part, as its C# side calls the plug-in, on Robolectric's Android host:
 * {@code mvn -q test -Dtest=UnityHostExample}. Not a test: it prints what each call returns and
 * which callbacks fired.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    @Test
    public void run() throws Exception {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Set before any plug-in call; the call-state receiver, for one, posts its callbacks
        // through this activity.
        UnityPlayer.currentActivity = activity;

        // Registered before initialization, so every later event finds its callback set.
        new AudioController().setCallbacks(() -> System.out.println("callback: volume changed"));
        new UserInterfaceUtils().setCallbacks(
                () -> System.out.println("callback: ad impression"),
                () -> System.out.println("callback: ad clickthrough"),
                () -> System.out.println("callback: report ad"),
                () -> System.out.println("callback: skip"),
                () -> System.out.println("callback: ad failed"));
        new CallHandlingUtils().setCallbacks(
                () -> System.out.println("callback: call started"),
                () -> System.out.println("callback: call ended"));

        final EvtavioAndroidPlugin plugin = new EvtavioAndroidPlugin();
        plugin.initializeAndroidPlugin();

        plugin.setVolume(0.5f);
        System.out.println("getVolume: " + plugin.getVolume());
        plugin.requestAudioFocus();
        plugin.abandonAudioFocus();
        System.out.println("areHeadphonesConnected: " + plugin.areHeadphonesConnected());

        plugin.fetchAdvertisingIdAsync();
        // The loop has no limit, but the fetch thread sets completion in a finally block even on
        // failure, so the loop always ends.
        while (!plugin.getAdvertisingIdFetchCompleted()) {
            Thread.sleep(10);
        }
        System.out.println("getAdvertisingId: " + plugin.getAdvertisingId());

        PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("games_played", 3).commit();
        System.out.println("hasSharedPreferenceValue(games_played): " + plugin.hasSharedPreferenceValue("games_played"));
        System.out.println("readSharedPreferenceIntValue(games_played): " + plugin.readSharedPreferenceIntValue("games_played"));
        // Reads the int key as a string to show the type-mismatch result, which the device-info
        // test expects to be null.
        System.out.println("readSharedPreferenceStringValue(games_played): " + plugin.readSharedPreferenceStringValue("games_played"));

        System.out.println("getNetworkType: " + plugin.getNetworkType());
        System.out.println("getCarrierName: " + plugin.getCarrierName());
        System.out.println("getDeviceModel: " + plugin.getDeviceModel());
        System.out.println("getUserAgent: " + plugin.getUserAgent());
        System.out.println("getPrimaryLanguage: " + plugin.getPrimaryLanguage());
        System.out.println("getSecondaryLanguages: " + Arrays.toString(plugin.getSecondaryLanguages()));

        // Set before showWebView, so the banner is built with these icons.
        plugin.setWebViewNativeIcons(png(), png());
        plugin.showWebView("<html><body><a href=\"https://example.com\">Ad</a></body></html>", 20f, 40f, 300f, 250f);
        System.out.println("showWebView: banner shown");
        // With 12.4 seconds left and 0.6 progress, the countdown shows 12 and the bar 60, as the
        // banner test checks.
        plugin.updateCountdown(12.4f, 0.6f);
        plugin.showWebViewSkipButton();
        plugin.hideWebView();
        System.out.println("hideWebView: banner hidden");

        final Intent ringing = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING);
        // Idling the main looper delivers the broadcast and runs the posted call-started callback,
        // so its line prints before the run ends.
        activity.getApplicationContext().sendBroadcast(ringing);
        shadowOf(activity.getMainLooper()).idle();
    }

    private static byte[] png() {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Encodes a blank 16 by 16 ARGB bitmap as PNG; PNG is lossless, so the quality of 100 is
        // ignored.
        Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, bytes);
        return bytes.toByteArray();
    }
}
