/*
 * Collects OS, build, identifier and network facts about the device into a new map that
 * buildCommonParams merges into request headers. OS version and build fields, network type and
 * operator are always put. Each identifier lookup adds its key only when it returns non-null, so
 * absent identifiers leave no key at all.
 */
package com.caldalor.player.playinterface.network;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.caldalor.player.playinterface.device.DeviceInfo;
import com.caldalor.player.playinterface.device.NetworkInfo;

import java.util.HashMap;
import java.util.Map;

class DeviceParams {
    @Nullable
    @WorkerThread
    static Map<String, Object> build(@NonNull Context ctx) {
        Map<String, Object> deviceParams = new HashMap<>();
        deviceParams.put("osVersionCode", android.os.Build.VERSION.SDK_INT);
        deviceParams.put("osVersionName", android.os.Build.VERSION.RELEASE);
        deviceParams.put("deviceManufacturer", android.os.Build.MANUFACTURER);
        deviceParams.put("deviceBrand", android.os.Build.BRAND);
        deviceParams.put("deviceModel", android.os.Build.MODEL);
        deviceParams.put("deviceHardware", android.os.Build.HARDWARE);

        String imei = DeviceInfo.getImei(ctx);
        if (imei != null) {
            deviceParams.put("deviceImei", imei);
        }
        String serial = DeviceInfo.getSerial(ctx);
        if (serial != null) {
            deviceParams.put("deviceSerial", serial);
        }
        String androidId = DeviceInfo.getAndroidId(ctx);
        if (androidId != null) {
            deviceParams.put("deviceAndroidId", androidId);
        }
        String resolution = DeviceInfo.getResolution(ctx);
        if (resolution != null) {
            deviceParams.put("deviceResolution", resolution);
        }
        String netMac = DeviceInfo.getNetMac(ctx);
        if (netMac != null) {
            deviceParams.put("deviceNetMac", netMac);
        }
        String wifiMac = DeviceInfo.getWifiMac(ctx);
        if (wifiMac != null) {
            deviceParams.put("deviceWifiMac", wifiMac);
        }
        // These two are put without a null check, unlike the identifiers above.
        deviceParams.put("deviceNetType", NetworkInfo.getNetworkType(ctx));
        deviceParams.put("deviceOprator", DeviceInfo.getOperator(ctx));
        return deviceParams;
    }
}
