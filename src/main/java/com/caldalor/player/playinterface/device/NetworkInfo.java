/*
 * Classifies the active network by its transport once the network-state permission is confirmed.
 * Null capabilities, from no active network or no connectivity service, give "none".
 */
package com.caldalor.player.playinterface.device;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

/**
 * The active network of the device.
 */
public class NetworkInfo {

    /**
     * @return "wifi", "mobile", "ethernet", "other" or "none"; null without the network-state
     * permission
     */
    public static String getNetworkType(Context context) {
        if (context.checkSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = manager == null ? null : manager.getNetworkCapabilities(manager.getActiveNetwork());
        if (capabilities == null) {
            return "none";
        }
        // Checked in a fixed order, so a network reporting both Wi-Fi and cellular is reported as
        // "wifi".
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return "wifi";
        }
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            return "mobile";
        }
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
            return "ethernet";
        }
        return "other";
    }
}
