package com.ixnorix.tracker;

import android.content.Context;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tracks the app's events through ThinkingData, each with the dynamic super properties as they
 * are when it is tracked.
 */
public class Tracker {
    final ThinkingAnalyticsSDK sdk;
    private final JSONObject dynamicSuperProperties = new JSONObject();

    public Tracker(Context context, String appId, String serverUrl) {
        sdk = ThinkingAnalyticsSDK.sharedInstance(context, appId, serverUrl);
        sdk.setDynamicSuperPropertiesTracker(new DynamicSuperPropertiesImpl(this, dynamicSuperProperties));
    }

    /** Sets a property that every later event carries. */
    public void setDynamicSuperProperty(String key, Object value) throws JSONException {
        dynamicSuperProperties.put(key, value);
    }

    public void track(String eventName, JSONObject properties) {
        sdk.track(eventName, properties);
    }
}
