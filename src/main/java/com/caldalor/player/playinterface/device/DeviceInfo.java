/*
 * Reads each fact from Build, system services, secure settings or the network interfaces, in
 * separate static methods that share no state. Phone-state and Wi-Fi-state values check their
 * permission through granted before any system call. Several other methods also return null when a
 * service is absent or a read throws. Compound values are joined into one string with "/", "x",
 * "@" or ",".
 */
package com.caldalor.player.playinterface.device;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.net.NetworkInterface;

/**
 * Device facts for request headers and reports. A value that needs a permission the app lacks is
 * null.
 */
public class DeviceInfo {

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    /**
     * Delegates, so this class and DeviceIdProvider always give the same hashed id.
     */
    public static String getDeviceId(Context context) {
        return DeviceIdProvider.getDeviceId(context);
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei(Context context) {
        if (!granted(context, Manifest.permission.READ_PHONE_STATE)) {
            return null;
        }
        // telephony may return null, and getImei can throw a SecurityException even with the
        // permission; the catch turns either case into null.
        try {
            return telephony(context).getImei();
        } catch (Exception e) {
            return null;
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getSerial(Context context) {
        if (!granted(context, Manifest.permission.READ_PHONE_STATE)) {
            return null;
        }
        try {
            return Build.getSerial();
        } catch (Exception e) {
            return null;
        }
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        // No permission check is made here; this value is the input DeviceIdProvider hashes into
        // the device id.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * @return "widthxheight" in pixels
     */
    public static String getResolution(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // A 1080 by 2340 pixel display gives "1080x2340".
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    /**
     * @return the resolution and density, as "widthxheight@dpi"
     */
    public static String getDisplayInfo(Context context) {
        // The same display at 440 dpi gives "1080x2340@440".
        return getResolution(context) + "@" + context.getResources().getDisplayMetrics().densityDpi;
    }

    /**
     * @return the MAC of the first network interface that has one, or null
     */
    public static String getNetMac(Context context) {
        try {
            // If getNetworkInterfaces returns null, Collections.list throws, and the catch makes
            // the result null. Interfaces are tried in the order the system lists them.
            for (NetworkInterface networkInterface : java.util.Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] address = networkInterface.getHardwareAddress();
                // Skips interfaces with no hardware address, such as loopback.
                if (address != null && address.length > 0) {
                    StringBuilder mac = new StringBuilder();
                    for (byte b : address) {
                        // The mask stops sign extension, so byte -1 prints as "ff"; the colon goes
                        // before every byte but the first, so bytes 0x0a and 0x1b give "0a:1b".
                        mac.append(mac.length() > 0 ? ":" : "").append(String.format("%02x", b & 0xff));
                    }
                    return mac.toString();
                }
            }
        } catch (Exception e) {
            // no interface can be read
        }
        return null;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getWifiMac(Context context) {
        if (!granted(context, Manifest.permission.ACCESS_WIFI_STATE)) {
            return null;
        }
        // Asks the application context for the Wi-Fi service.
        WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return manager == null || manager.getConnectionInfo() == null ? null : manager.getConnectionInfo().getMacAddress();
    }

    /**
     * @return the name of the network operator
     */
    public static String getOperator(Context context) {
        TelephonyManager telephonyManager = telephony(context);
        // Unlike getImei, this method does no permission check and only guards against a missing
        // service.
        return telephonyManager == null ? null : telephonyManager.getNetworkOperatorName();
    }

    /**
     * @return the SIM's operator code and name, as "code/name"
     */
    public static String getCarrierInfo(Context context) {
        TelephonyManager telephonyManager = telephony(context);
        // Code and name are read separately and joined, for example "code/name".
        return telephonyManager == null ? null : telephonyManager.getSimOperator() + "/" + telephonyManager.getSimOperatorName();
    }

    public static String getHardwareInfo(Context context) {
        return Build.HARDWARE + "/" + Build.BOARD;
    }

    /**
     * @return total and available memory in bytes, as "total/available"
     */
    public static String getMemoryInfo(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return null;
        }
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        // getMemoryInfo fills the object passed in; both figures are in bytes.
        manager.getMemoryInfo(memoryInfo);
        return memoryInfo.totalMem + "/" + memoryInfo.availMem;
    }

    /**
     * @return total and available bytes of the data partition, as "total/available"
     */
    public static String getStorageInfo(Context context) {
        try {
            // StatFs reports on the partition holding the app data directory; a failure to stat it
            // gives null.
            StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
            return statFs.getTotalBytes() + "/" + statFs.getAvailableBytes();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * @return the supported ABIs and the processor count, as "abis/count"
     */
    public static String getCpuInfo(Context context) {
        // A device with two ABIs and eight cores gives "arm64-v8a,armeabi-v7a/8".
        return String.join(",", Build.SUPPORTED_ABIS) + "/" + Runtime.getRuntime().availableProcessors();
    }

    private static boolean granted(Context context, String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    private static TelephonyManager telephony(Context context) {
        // getSystemService can return null. getOperator and getCarrierInfo test for that, while
        // getImei relies on its catch.
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
