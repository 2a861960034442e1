package com.caldalor.player.playinterface.model;

import com.caldalor.player.core.PlayStatisticV2;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import org.json.JSONObject;

/**
 * Data of a play-duration log: the session's statistics, how long it has played and the device.
 */
public class PlayEventData extends EventData {

    /**
     * Takes a snapshot of every public getter of the statistic.
     */
    public void setStatistic(PlayStatisticV2 statistic) {
        JSONObject values = new JSONObject();
        for (Method method : PlayStatisticV2.class.getDeclaredMethods()) {
            String name = method.getName();
            if (!Modifier.isPublic(method.getModifiers()) || method.getParameterTypes().length > 0) {
                continue;
            }
            String field = name.startsWith("get") ? name.substring(3) : name.startsWith("is") ? name.substring(2) : null;
            if (field == null || field.isEmpty()) {
                continue;
            }
            try {
                values.put(Character.toLowerCase(field.charAt(0)) + field.substring(1), method.invoke(statistic));
            } catch (Exception e) {
                // a getter that fails leaves its field out
            }
        }
        put("statistic", values);
    }

    /**
     * @param playDuration seconds played, -1 when no frame was shown
     */
    public void setPlayDuration(int playDuration) {
        put("playDuration", playDuration);
    }

    public void setPackageName(String packageName) {
        put("packageName", packageName);
    }

    public void setOrientation(String orientation) {
        put("orientation", orientation);
    }

    public void setModel(String model) {
        put("model", model);
    }

    public void setOsVersion(String osVersion) {
        put("osVersion", osVersion);
    }

    public void setBrand(String brand) {
        put("brand", brand);
    }

    public void setDeviceId(String deviceId) {
        put("deviceId", deviceId);
    }

    public void setNetworkType(String networkType) {
        put("networkType", networkType);
    }
}
