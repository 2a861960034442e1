package com.caldalor.player.playinterface.network;

import android.content.Context;

import androidx.annotation.NonNull;

import com.caldalor.player.playinterface.PlayLogger;
import com.caldalor.player.playinterface.model.BaseEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts a list of events to "report". Subclasses name the events in addEvents.
 */
public abstract class EventReportTask extends BaseRequest {
    private static final PlayLogger logger = PlayLogger.get("EventReportTask");

    private JSONArray events;

    EventReportTask() {
        super("report");
    }

    /**
     * Serialises the events on the calling thread, so a data object the caller reuses for its next
     * event does not change this report, then posts them.
     */
    public void send(@NonNull Context context) {
        List<BaseEvent> eventList = new ArrayList<>();
        addEvents(eventList);
        try {
            JSONArray array = new JSONArray();
            for (BaseEvent event : eventList) {
                array.put(event.toJson());
            }
            events = new JSONArray(array.toString());
        } catch (JSONException e) {
            logger.logWarn("serialise events failed " + e.getMessage());
            return;
        }
        start(context);
    }

    protected abstract void addEvents(List<BaseEvent> eventList);

    @Override
    protected void addParams(@NonNull Map<String, Object> params) {
        params.put("events", events);
    }

    @Override
    protected void parseResponse(@NonNull JSONObject object) throws Exception {

    }

    @Override
    protected void parseErrorResponse(@NonNull JSONObject object) throws Exception {

    }
}
