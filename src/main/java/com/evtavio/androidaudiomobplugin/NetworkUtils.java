package com.evtavio.androidaudiomobplugin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

/**
 * The {@code NetworkUtils} class provides utility methods for network-related operations.
 * It retrieves the device's network type, carrier name and device model.
 */
public class NetworkUtils {
    private boolean isConnectionWiFi = false;

    /**
     * Retrieves the current network type of the device.
     *
     * @param context The {@code Context} used to access system services.
     * @return A string representing the network type (e.g., "Wi-Fi", "4G", "5G (NR)", or "Unknown").
     */
    @SuppressLint("MissingPermission")
    public String getNetworkType(Context context) {
        try {
            final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // With no active network this is null, getNetworkCapabilities returns null, and the
            // check below reports Unknown.
            final Network network = connectivityManager.getActiveNetwork();
            final NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
            final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            if (capabilities == null) {
                return Constants.UNKNOWN_VALUE;
            }

            // Wi-Fi is checked first, so a network with both Wi-Fi and cellular transports reports
            // Wi-Fi. Any other transport gives Unknown.
            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                return "Wi-Fi";
            } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                return getNetworkTypeName(telephonyManager);
            } else {
                return Constants.UNKNOWN_VALUE;
            }
        } catch (Exception exception) {
            // Any exception, including one from the telephony calls in getNetworkTypeName, is
            // reported as Unknown.
            Log.d(Constants.EVTAVIO_PREFIX, "Failed to retrieve the network information: " + exception.getMessage());
            return Constants.UNKNOWN_VALUE;
        }
    }

    /**
     * Retrieves the name of the carrier for the device's current network.
     *
     * @param context The {@code android.content.Context} used to access the telephony service.
     * @return A {@code String} containing the corresponding network carrier name.
     */
    public String getCarrierName(Context context) {
        try {
            final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            if (telephonyManager == null) {
                return Constants.UNKNOWN_VALUE;
            }

            final String carrierName = telephonyManager.getNetworkOperatorName();

            return carrierName.isEmpty() ? Constants.UNKNOWN_VALUE : carrierName;
        } catch (Exception exception) {
            Log.d(Constants.EVTAVIO_PREFIX, "Failed to retrieve the carrier name: " + exception.getMessage());
            return Constants.UNKNOWN_VALUE;
        }
    }

    /**
     * Retrieve the device model of the Android device.
     *
     * @return The device model as a String.
     */
    public String getDeviceModel() {
        try {
            return Build.MODEL;
        }
        catch (Exception exception) {
            Log.d(Constants.EVTAVIO_PREFIX, "Failed to retrieve the device model: " + exception.getMessage());
            // Null here, not UNKNOWN_VALUE, so callers must handle null.
            return null;
        }
    }

    /**
     * Retrieves the name of the current network type.
     *
     * @param telephonyManager The {@code TelephonyManager} used to retrieve network type information.
     * @return A string representing the network type (e.g., "2G", "3G", "4G", "5G (NR)", or "Unknown").
     */
    @SuppressLint("MissingPermission")
    private String getNetworkTypeName(TelephonyManager telephonyManager) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String networkSpecifier = telephonyManager.getNetworkSpecifier();

            // A specifier containing "NR" returns 5G before the data network type is read.
            if (networkSpecifier != null && networkSpecifier.contains("NR")) {
                return "5G (NR)";
            }

            return getNetworkTypeString(telephonyManager.getDataNetworkType());
        } else {
            return getNetworkTypeString(telephonyManager.getNetworkType());
        }
    }

    /**
     * Converts the network type constant into a readable string.
     *
     * @param networkType The network type constant from {@code TelephonyManager}.
     * @return A string representing the network type (e.g., "2G", "3G", "4G", "5G (NR)" or "Unknown").
     */
    private String getNetworkTypeString(int networkType) {
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2G";

            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return "3G";

            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";

            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G (NR)";

            // Any type not listed above maps to Unknown.
            default:
                return Constants.UNKNOWN_VALUE;
        }
    }
}
