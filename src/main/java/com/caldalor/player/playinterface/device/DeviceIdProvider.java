package com.caldalor.player.playinterface.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * App version and the ids that tell this install and this device apart in reports.
 */
public class DeviceIdProvider {
    private static final String PREFS = "sw_play_sdk";

    /**
     * @return the app's version code, or -1 when the package cannot be read
     */
    public static long getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? -1 : info.getLongVersionCode();
    }

    /**
     * @return the app's version name, or null when the package cannot be read
     */
    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? null : info.versionName;
    }

    /**
     * A random id made on first use and kept in the app's preferences, so it lasts as long as the
     * install.
     */
    public static synchronized String getClientId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String clientId = preferences.getString("clientId", null);
        if (clientId == null) {
            clientId = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString("clientId", clientId).apply();
        }
        return clientId;
    }

    /**
     * Derived from the Android id and the device model, so it stays the same across installs.
     */
    public static String getDeviceId(Context context) {
        String androidId = DeviceInfo.getAndroidId(context);
        String source = androidId + "/" + android.os.Build.MANUFACTURER + "/" + android.os.Build.MODEL;
        return UUID.nameUUIDFromBytes(source.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }
}
