/*
 * Robolectric tests of the plug-in's device queries: shared preferences, network type, carrier,
 * model, user agent, languages and the advertising ID. Each test sets device state through Android
 * APIs or Robolectric shadows, then compares what the plug-in reports. setUp binds a fresh
 * activity and initializes the plug-in before every test.
 */
package com.evtavio.androidaudiomobplugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.LocaleList;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.webkit.WebSettings;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkCapabilities;

@RunWith(RobolectricTestRunner.class)
public class PluginDeviceInfoTest {
    private Activity activity;
    private final EvtavioAndroidPlugin plugin = new EvtavioAndroidPlugin();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        plugin.initializeAndroidPlugin();
    }

    @Test
    public void sharedPreferenceReadsGiveDefaultsForBadKeysAndOtherTypes() {
        // commit writes synchronously, so the reads below see both values.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("player", "Ada").putInt("level", 7).commit();

        assertTrue(plugin.hasSharedPreferenceValue("level"));
        assertFalse(plugin.hasSharedPreferenceValue("missing"));
        // A null key must give false instead of throwing.
        assertFalse(plugin.hasSharedPreferenceValue(null));
        assertEquals("Ada", plugin.readSharedPreferenceStringValue("player"));
        // Reading the int key as a string, or reading an empty key, must give null. Likewise,
        // reading the string key or a null key as an int must give 0, so type mismatches never
        // throw.
        assertNull(plugin.readSharedPreferenceStringValue("level"));
        assertNull(plugin.readSharedPreferenceStringValue(""));
        assertEquals(7, plugin.readSharedPreferenceIntValue("level"));
        assertEquals(0, plugin.readSharedPreferenceIntValue("player"));
        assertEquals(0, plugin.readSharedPreferenceIntValue(null));
    }

    @Test
    public void networkTypeNamesWiFiCellularGenerationsAndUnknown() {
        final ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        final TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephonyManager).setDataNetworkType(TelephonyManager.NETWORK_TYPE_LTE);

        // LTE stays set through this check, which shows that Wi-Fi transport wins over any
        // cellular generation.
        shadowOf(connectivityManager).setNetworkCapabilities(connectivityManager.getActiveNetwork(), capabilities(NetworkCapabilities.TRANSPORT_WIFI));
        assertEquals("Wi-Fi", plugin.getNetworkType());

        shadowOf(connectivityManager).setNetworkCapabilities(connectivityManager.getActiveNetwork(), capabilities(NetworkCapabilities.TRANSPORT_CELLULAR));
        // Cellular transport is named by its data network type: LTE gives 4G and NR gives 5G (NR).
        assertEquals("4G", plugin.getNetworkType());
        shadowOf(telephonyManager).setDataNetworkType(TelephonyManager.NETWORK_TYPE_NR);
        assertEquals("5G (NR)", plugin.getNetworkType());

        shadowOf(connectivityManager).setNetworkCapabilities(connectivityManager.getActiveNetwork(), capabilities(NetworkCapabilities.TRANSPORT_ETHERNET));
        // A transport that is neither Wi-Fi nor cellular, here ethernet, gives Unknown.
        assertEquals("Unknown", plugin.getNetworkType());
    }

    @Test
    public void carrierModelAndUserAgentComeFromTheDevice() {
        final TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephonyManager).setNetworkOperatorName("Carrier One");
        assertEquals("Carrier One", plugin.getCarrierName());
        shadowOf(telephonyManager).setNetworkOperatorName("");
        // An empty operator name must report Unknown rather than an empty string.
        assertEquals("Unknown", plugin.getCarrierName());

        ShadowBuild.setModel("Pixel 9");
        assertEquals("Pixel 9", plugin.getDeviceModel());
        assertEquals(WebSettings.getDefaultUserAgent(activity), plugin.getUserAgent());
    }

    @Test
    public void secondaryLanguagesSkipThePrimaryAndListRepeatsOnce() {
        // Four tags with en-US repeated: the first is primary, and the secondary list drops it and
        // keeps a single en-US, in order.
        LocaleList.setDefault(LocaleList.forLanguageTags("fr-FR,en-US,de-DE,en-US"));

        assertEquals("fr-FR", plugin.getPrimaryLanguage());
        assertArrayEquals(new String[] {"en-US", "de-DE"}, plugin.getSecondaryLanguages());
    }

    @Test
    public void advertisingIdIsFetchedOffTheMainThreadAndStaysTheSame() throws InterruptedException {
        final String firstId = fetchAdvertisingId();

        // The ID must look like a lowercase hyphenated UUID; passing it as the message prints the
        // value on failure.
        assertTrue(firstId, firstId.matches("[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}"));
        // A second fetch must return the same ID, since the configured AdvertisingIdClient shadow
        // creates its UUID once per process.
        assertEquals(firstId, fetchAdvertisingId());
    }

    private String fetchAdvertisingId() throws InterruptedException {
        plugin.fetchAdvertisingIdAsync();
        // Polls every 10 ms for up to 5000 ms, so the assert below fails the test instead of
        // hanging if the fetch never completes.
        for (int waited = 0; !plugin.getAdvertisingIdFetchCompleted() && waited < 5000; waited += 10) {
            Thread.sleep(10);
        }
        assertTrue(plugin.getAdvertisingIdFetchCompleted());
        return plugin.getAdvertisingId();
    }

    private static NetworkCapabilities capabilities(int transport) {
        // Capabilities carrying a single transport type, which the network test sets on the active
        // network.
        final NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(transport);
        return capabilities;
    }
}
