package com.caldalor.player.playinterface.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of an event report: its type and the data it carries, either play data or report
 * data.
 */
public abstract class BaseEvent {
    private final String type;
    private EventData data;

    BaseEvent(String type) {
        this.type = type;
    }

    public void setData(PlayEventData data) {
        this.data = data;
    }

    public void setReportData(ReportData reportData) {
        this.data = reportData;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("type", type);
        json.put("data", data == null ? new JSONObject() : data.toJson());
        return json;
    }
}
