/*
 * Builds statistics events about the player session and hands each one to an EventReporter. One
 * ReportData is reused, created with a random 32-character session id. Each report method clears
 * the event fields, fills in its own code and values, and calls sendReport. On its first enabled
 * call sendReport adds app, SDK, device and OS details once, and on every send it stamps the time.
 * reportSession stores tokens and connection details taken from a JSON string, but sends nothing
 * itself.
 */
package com.caldalor.player.playinterface;

import android.content.Context;
import android.os.Build;

import com.caldalor.player.playinterface.device.DeviceIdProvider;
import com.caldalor.player.playinterface.device.DeviceInfo;
import com.caldalor.player.playinterface.device.NetworkInfo;
import com.caldalor.player.playinterface.model.BaseEvent;
import com.caldalor.player.playinterface.model.ReportData;
import com.caldalor.player.playinterface.model.ReportEvent;
import com.caldalor.player.playinterface.network.EventReporter;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class PlayStatReporter {

    /**
     * These are the event codes written into ReportData; each report method below always uses one
     * fixed code.
     */
    static int reportCodeOpen = 1003;
    static int reportCodeQueue = 1004;

    static int reportCodeVideo = 1013;
    static int reportCodeSwitch = 1014;
    static int reportCodeCast = 1015;

    static int reportCodeRecover = 1016;
    static int reportCodeSeek = 1017;

    static int reportCodeClose = 1018;
    static int reportCodeError = 1019;

    /**
     * When false, sendReport returns before it collects info or sends, so the event is dropped.
     */
    private boolean enabled = true;

    private ReportData report;
    /**
     * Set once the one-time app and device fields are filled in; nothing in this class clears it.
     */
    private boolean infoCollected = false;

    PlayStatReporter() {
        // The UUID's hyphens are removed, which leaves a 32-character hex id.
        report = new ReportData(UUID.randomUUID().toString().replace("-", ""));
    }

    void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    void reportReconnectSuccess(Context context, int reconnectCount) {
        // Sends code 1018 with the reconnect count as the event status.
        report.resetEvent();
        report.setEventCode(reportCodeClose);
        report.setEventStatus(reconnectCount);

        sendReport(context, report);
    }

    void reportSimple(Context context, int reportCode) {
        report.resetEvent();
        report.setEventCode(reportCode);

        sendReport(context, report);
    }

    /**
     * Sends code 1004; the primary and secondary values are fixed at -1, and the error code goes
     * in the tertiary value.
     */
    void reportError(Context context, int errorCode, String errorMessage) {
        report.resetEvent();
        report.setEventCode(reportCodeQueue);
        report.setPrimaryValue(-1);
        report.setSecondaryValue(-1);
        report.setTertiaryValue(errorCode);
        report.setErrorMessage(errorMessage);
        sendReport(context, report);
    }

    /**
     * Code 1015: status, error source and error code go in the primary, secondary and tertiary
     * values, along with the success flag.
     */
    void reportStartError(Context context, boolean isSuccess, int status, int errorFrom, int errorCode, String errorMessage) {
        report.resetEvent();
        report.setEventCode(reportCodeCast);
        report.setSuccess(isSuccess);
        report.setPrimaryValue(status);
        report.setSecondaryValue(errorFrom);
        report.setTertiaryValue(errorCode);
        report.setErrorMessage(errorMessage);

        sendReport(context, report);
    }

    void reportPlayError(Context context, int status, int errorFrom, int errorCode, String errorMessage) {
        report.resetEvent();
        report.setEventCode(reportCodeRecover);
        report.setPrimaryValue(status);
        report.setSecondaryValue(errorFrom);
        report.setTertiaryValue(errorCode);
        report.setErrorMessage(errorMessage);

        sendReport(context, report);
    }

    /**
     * Code 1017, with the retry count as the event status and the same value layout as
     * reportPlayError.
     */
    void reportReconnectStart(Context context, int retryCount, int status, int errorFrom, int errorCode, String errorMessage) {
        report.resetEvent();
        report.setEventCode(reportCodeSeek);
        report.setEventStatus(retryCount);
        report.setPrimaryValue(status);
        report.setSecondaryValue(errorFrom);
        report.setTertiaryValue(errorCode);
        report.setErrorMessage(errorMessage);

        sendReport(context, report);
    }

    /**
     * The credentials are stored before parsing, so they remain set even when connectInfo is
     * malformed JSON.
     */
    void reportSession(String accessToken, String openId, String controlId, String connectInfo) {
        report.setAccessToken(accessToken);
        report.setOpenId(openId);
        report.setControlId(controlId);

        try {
            JSONObject result = new JSONObject(connectInfo);
            report.setSessionId(result.optString("sessionId"));

            JSONArray controlList = result.optJSONArray("controlList");
            // An empty controlList makes getJSONObject(0) throw, and the catch below absorbs it,
            // leaving the control fields unset. sessionId has already been stored by then.
            JSONObject controlObj = controlList != null ? controlList.getJSONObject(0) : null;

            if (controlObj != null && controlObj.length() > 0) {
                // getString throws when controlCode is absent, which skips the ip and port. The
                // optString calls give "" for missing keys.
                report.setControlCode(controlObj.getString("controlCode"));

                JSONArray controlInfoList = controlObj.optJSONArray("controlInfoList");
                if (controlInfoList != null && controlInfoList.length() > 0) {
                    JSONObject controlInfo = controlInfoList.getJSONObject(0);

                    report.setControlIp(controlInfo.optString("controlIp"));
                    report.setControlPort(controlInfo.optString("controlPort"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Every caller passes the shared report field, so the device info and timestamp written to
     * report end up in the object that is sent.
     */
    private void sendReport(Context context, ReportData reportData) {
        if (!enabled) {
            return;
        }

        // Uses the Context of the first enabled send, and later sends reuse these values. The
        // network type, for example, is read only once.
        if (!infoCollected) {
            report.setUuid(SWPlayLoader.getUUID());
            report.setPackageName(context.getPackageName());
            report.setAppChannel(SWPlayLoader.getAppChannel());
            report.setClientId(DeviceIdProvider.getClientId(context));
            report.setDeviceId(DeviceIdProvider.getDeviceId(context));

            report.setPlatform("android");
            report.setSdkVersion(SWPlayLoader.getPlaySdkVersion());
            report.setSdkVersionCode(SWPlayLoader.getPlaySdkVersionCode());
            report.setCoreVersion(SWPlayLoader.getPlayCoreVersion());
            report.setCoreVersionCode(SWPlayLoader.getPlayCoreVersionCode());

            report.setManufacturer(android.os.Build.MANUFACTURER);
            report.setBrand(android.os.Build.BRAND);
            report.setModel(android.os.Build.MODEL);

            report.setDisplayInfo(DeviceInfo.getDisplayInfo(context));
            report.setHardwareInfo(DeviceInfo.getHardwareInfo(context));
            report.setMemoryInfo(DeviceInfo.getMemoryInfo(context));
            report.setStorageInfo(DeviceInfo.getStorageInfo(context));
            report.setNetworkType(NetworkInfo.getNetworkType(context));
            report.setCarrierInfo(DeviceInfo.getCarrierInfo(context));
            report.setCpuInfo(DeviceInfo.getCpuInfo(context));

            report.setOsSdkInt(android.os.Build.VERSION.SDK_INT);
            report.setOsVersion(android.os.Build.VERSION.RELEASE);

            infoCollected = true;
        }

        report.setTimestamp(System.currentTimeMillis());

        // Each send wraps the one report in a new single-event list and a new EventReporter.
        List<BaseEvent> events = new ArrayList<>();
        BaseEvent event = new ReportEvent();
        event.setReportData(reportData);
        events.add(event);

        new EventReporter(events).send(context);
    }

}
