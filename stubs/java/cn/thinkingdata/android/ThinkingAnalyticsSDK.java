// Stand-in for ThinkingData's analytics SDK (an analytics service that no registry serves): it
// keeps each event it is given, merged with the dynamic super properties, and sends nothing.
package cn.thinkingdata.android;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** One analytics project (app id): tracks events with their properties. */
public class ThinkingAnalyticsSDK {
    private final List<JSONObject> events = new ArrayList<>();
    private DynamicSuperPropertiesTracker dynamicSuperPropertiesTracker;

    private ThinkingAnalyticsSDK() {
    }

    /** The SDK of project appId, which would report to serverUrl. */
    public static ThinkingAnalyticsSDK sharedInstance(Context context, String appId, String serverUrl) {
        return new ThinkingAnalyticsSDK();
    }

    /** Sets what gives the properties added to every event when it is tracked. */
    public void setDynamicSuperPropertiesTracker(DynamicSuperPropertiesTracker tracker) {
        dynamicSuperPropertiesTracker = tracker;
    }

    /** Keeps event eventName: the dynamic super properties, then properties over them. */
    public void track(String eventName, JSONObject properties) {
        try {
            JSONObject merged = new JSONObject();
            if (dynamicSuperPropertiesTracker != null) {
                putAll(merged, dynamicSuperPropertiesTracker.getDynamicSuperProperties());
            }
            putAll(merged, properties);
            events.add(new JSONObject().put("#event_name", eventName).put("properties", merged));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The events tracked so far, oldest first. */
    public List<JSONObject> getEvents() {
        return events;
    }

    private static void putAll(JSONObject to, JSONObject from) throws JSONException {
        if (from == null) {
            return;
        }
        for (Iterator<String> keys = from.keys(); keys.hasNext(); ) {
            String key = keys.next();
            to.put(key, from.get(key));
        }
    }

    /** Gives the super properties at the time of each event. */
    public interface DynamicSuperPropertiesTracker {
        JSONObject getDynamicSuperProperties();
    }
}
