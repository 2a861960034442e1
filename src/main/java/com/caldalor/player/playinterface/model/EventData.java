package com.caldalor.player.playinterface.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Event fields kept as JSON; a null value leaves its field out.
 */
abstract class EventData {
    private final JSONObject json = new JSONObject();

    void put(String name, Object value) {
        try {
            json.put(name, value);
        } catch (JSONException e) {
            // only a non-finite number lands here; the field is left out
        }
    }

    void remove(String name) {
        json.remove(name);
    }

    JSONObject toJson() {
        return json;
    }
}
