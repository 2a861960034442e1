/*
 * Supplies the analytics SDK with dynamic super properties; getDynamicSuperProperties returns the
 * same JSONObject passed to the constructor on every call.
 */
package com.ixnorix.tracker;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import org.json.JSONObject;

class DynamicSuperPropertiesImpl implements ThinkingAnalyticsSDK.DynamicSuperPropertiesTracker {
    final Tracker tracker;
    final JSONObject properties;
    DynamicSuperPropertiesImpl(Tracker tracker, JSONObject properties) {
        this.tracker = tracker;
        this.properties = properties;
    }

    @Override
    public JSONObject getDynamicSuperProperties() {
        return properties;
    }
}
