/*
 * Calls the device-id plugin over its method channel and checks each answer. Query ids start with
 * "Q" and depend on channel and extra, and missing arguments act like "default" and "". The
 * anonymous id starts with "A", and the keyed setters answer "set success". An empty or missing
 * key gives DU1001 to DU1003 by method, unknown methods are not implemented, and setup alone logs
 * a startup query under the plugin's tag.
 */
package sg.fendalor.digitalunion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.security.example.DartDriver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.Map;

/** The device-id plugin as GeneratedPluginRegistrant attaches it to MainActivity's engine. */
@RunWith(RobolectricTestRunner.class)
public class DigitalunionPluginTest {
    private static final String CHANNEL = "plugins.fendalor.sg/digitalunio";
    private DartDriver dart;

    @Before
    public void setUp() {
        ShadowLog.clear();
        dart = new DartDriver(System.out);
    }

    /**
     * Pairs consecutive arguments as key and value; an odd count throws at i + 1, and no arguments
     * give an empty map.
     */
    private static Map<String, Object> args(String... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    @Test
    public void getQueryIdAnswersAnIdOfChannelAndExtra() {
        Object given = dart.callAndWait(CHANNEL, "getQueryID", args("channel", "store", "extra", "x"), 5000).value;
        Object defaults = dart.callAndWait(CHANNEL, "getQueryID", args(), 5000).value;
        Object explicitDefaults = dart.callAndWait(CHANNEL, "getQueryID", args("channel", "default", "extra", ""), 5000).value;
        assertTrue(((String) given).startsWith("Q"));
        assertNotEquals(given, defaults);
        // Explicit "default" and "" must match the no-argument answer, so those are the values
        // used when keys are missing.
        assertEquals(explicitDefaults, defaults);
    }

    @Test
    public void getOpenAnmsIdAnswersTheAnonymousId() {
        Object id = dart.callAndWait(CHANNEL, "getOpenAnmsID", null, 5000).value;
        assertTrue(((String) id).startsWith("A"));
    }

    @Test
    public void keyedSettersAnswerSetSuccess() {
        assertEquals("set success", dart.callAndWait(CHANNEL, "setConfig", args("key", "k", "value", "v"), 5000).value);
        assertEquals("set success", dart.callAndWait(CHANNEL, "setData", args("key", "k", "value", "v"), 5000).value);
        assertEquals("set success", dart.callAndWait(CHANNEL, "report", args("key", "k", "value", "v"), 5000).value);
    }

    @Test
    public void emptyKeyAnswersItsErrorCode() {
        assertEquals("DU1001", dart.callAndWait(CHANNEL, "setConfig", args("key", ""), 5000).errorCode);
        // A key absent from the map counts the same as an empty one.
        assertEquals("DU1002", dart.callAndWait(CHANNEL, "setData", args(), 5000).errorCode);
        assertEquals("DU1003", dart.callAndWait(CHANNEL, "report", args("key", ""), 5000).errorCode);
    }

    @Test
    public void setupFiresTheStartupQuery() {
        // No call is made, so the logged "getQueryID: Q" line must come from the plugin's setup on
        // its own.
        assertTrue(dart.waitUntil(() -> ShadowLog.getLogsForTag(DigitalunionPlugin.TAG).stream()
                .anyMatch(log -> log.msg.startsWith("getQueryID: Q")), 5000));
    }

    @Test
    public void unknownMethodIsNotImplemented() {
        assertTrue(dart.callAndWait(CHANNEL, "nothing", null, 5000).notImplemented);
    }
}
