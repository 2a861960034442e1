/*
 * Builds one statistics event in the JSON that EventData holds. Each setter writes one key,
 * replacing its earlier value, and a null string passed to a setter removes that key. resetEvent
 * deletes only the keys in EVENT_FIELDS. The session id, app, device and control fields therefore
 * carry over from one event to the next, while each event sets its own code, status and values.
 */
package com.caldalor.player.playinterface.model;

/**
 * Data of a statistics event: the app, device and session fields that stay for every event of a
 * reporter, and the event fields that resetEvent clears.
 */
public class ReportData extends EventData {
    /**
     * Must name every key the event setters below write. A new event setter whose key is missing
     * here would survive resetEvent and show up in the next event.
     */
    private static final String[] EVENT_FIELDS = {
            "eventCode", "eventStatus", "success", "primaryValue", "secondaryValue", "tertiaryValue", "errorMessage"
    };

    /**
     * @param reportSessionId id shared by every event of one reporter
     */
    public ReportData(String reportSessionId) {
        // Set only here. It is not in EVENT_FIELDS, so it stays for the object's whole life.
        put("reportSessionId", reportSessionId);
    }

    /**
     * Clears the event fields, keeping the app, device and session ones.
     */
    public void resetEvent() {
        // Removing a key that is absent does nothing, so resetEvent can run before any event field
        // is set.
        for (String field : EVENT_FIELDS) {
            remove(field);
        }
    }

    public void setUuid(String uuid) {
        put("uuid", uuid);
    }

    public void setPackageName(String packageName) {
        put("packageName", packageName);
    }

    public void setAppChannel(String appChannel) {
        put("appChannel", appChannel);
    }

    public void setClientId(String clientId) {
        put("clientId", clientId);
    }

    public void setDeviceId(String deviceId) {
        put("deviceId", deviceId);
    }

    public void setPlatform(String platform) {
        put("platform", platform);
    }

    public void setSdkVersion(String sdkVersion) {
        put("sdkVersion", sdkVersion);
    }

    public void setSdkVersionCode(int sdkVersionCode) {
        put("sdkVersionCode", sdkVersionCode);
    }

    public void setCoreVersion(String coreVersion) {
        put("coreVersion", coreVersion);
    }

    public void setCoreVersionCode(int coreVersionCode) {
        put("coreVersionCode", coreVersionCode);
    }

    public void setManufacturer(String manufacturer) {
        put("manufacturer", manufacturer);
    }

    public void setBrand(String brand) {
        put("brand", brand);
    }

    public void setModel(String model) {
        put("model", model);
    }

    public void setDisplayInfo(String displayInfo) {
        put("displayInfo", displayInfo);
    }

    public void setHardwareInfo(String hardwareInfo) {
        put("hardwareInfo", hardwareInfo);
    }

    public void setMemoryInfo(String memoryInfo) {
        put("memoryInfo", memoryInfo);
    }

    public void setStorageInfo(String storageInfo) {
        put("storageInfo", storageInfo);
    }

    public void setNetworkType(String networkType) {
        put("networkType", networkType);
    }

    public void setCarrierInfo(String carrierInfo) {
        put("carrierInfo", carrierInfo);
    }

    public void setCpuInfo(String cpuInfo) {
        put("cpuInfo", cpuInfo);
    }

    public void setOsSdkInt(int osSdkInt) {
        put("osSdkInt", osSdkInt);
    }

    public void setOsVersion(String osVersion) {
        put("osVersion", osVersion);
    }

    public void setTimestamp(long timestamp) {
        put("timestamp", timestamp);
    }

    public void setAccessToken(String accessToken) {
        put("accessToken", accessToken);
    }

    public void setOpenId(String openId) {
        put("openId", openId);
    }

    public void setControlId(String controlId) {
        put("controlId", controlId);
    }

    public void setSessionId(String sessionId) {
        put("sessionId", sessionId);
    }

    public void setControlCode(String controlCode) {
        put("controlCode", controlCode);
    }

    public void setControlIp(String controlIp) {
        put("controlIp", controlIp);
    }

    /**
     * Stored as a string, so the JSON holds "8080" in quotes, not the number 8080.
     */
    public void setControlPort(String controlPort) {
        put("controlPort", controlPort);
    }

    /**
     * Every key from here down is listed in EVENT_FIELDS and is cleared by resetEvent.
     */
    public void setEventCode(int eventCode) {
        put("eventCode", eventCode);
    }

    public void setEventStatus(int eventStatus) {
        put("eventStatus", eventStatus);
    }

    /**
     * Stored as a JSON boolean, apart from eventStatus.
     */
    public void setSuccess(boolean success) {
        put("success", success);
    }

    public void setPrimaryValue(int primaryValue) {
        put("primaryValue", primaryValue);
    }

    public void setSecondaryValue(int secondaryValue) {
        put("secondaryValue", secondaryValue);
    }

    public void setTertiaryValue(int tertiaryValue) {
        put("tertiaryValue", tertiaryValue);
    }

    /**
     * A null message removes the key, so the event then carries no errorMessage at all.
     */
    public void setErrorMessage(String errorMessage) {
        put("errorMessage", errorMessage);
    }
}
