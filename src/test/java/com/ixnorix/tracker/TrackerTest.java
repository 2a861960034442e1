/*
 * Checks that Tracker adds the dynamic super properties as read at each track call rather than at
 * setting time, so the event-local "room" and level 1 land on the first event and level 2 on the
 * second.
 */
package com.ixnorix.tracker;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Events carry the dynamic super properties as they are when tracked. */
@RunWith(RobolectricTestRunner.class)
public class TrackerTest {

    @Test
    public void aPropertyChangedAfterSettingShowsInTheNextEvent() throws Exception {
        Tracker tracker = new Tracker(RuntimeEnvironment.getApplication(), "app", "http://127.0.0.1");
        tracker.setDynamicSuperProperty("level", 1);
        tracker.track("start", new JSONObject().put("room", "a"));
        tracker.setDynamicSuperProperty("level", 2);
        // Null properties still yield an event that carries the super properties.
        tracker.track("end", null);

        // tracker.sdk holds the tracked events, oldest first, each with "#event_name" and a
        // "properties" object.
        List<JSONObject> events = tracker.sdk.getEvents();
        assertEquals("a", events.get(0).getJSONObject("properties").getString("room"));
        assertEquals(1, events.get(0).getJSONObject("properties").getInt("level"));
        assertEquals("end", events.get(1).getString("#event_name"));
        assertEquals(2, events.get(1).getJSONObject("properties").getInt("level"));
    }
}
