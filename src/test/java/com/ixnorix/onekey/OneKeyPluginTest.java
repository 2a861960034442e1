/*
 * Exercises the one-tap login plugin over the shanyan channel. Most calls answer with a map whose
 * code is 1000 on success and 1023 when appId is empty or init has not succeeded. openPage
 * initialises, checks the privacy box, opens the auth page and returns the launched activity. Taps
 * on that page come back as onReceiveAuthPageEvent or onReceiveAuthEvent calls, which events()
 * filters from everything received. Flags sent through setAuthThemeConfig decide which extra
 * tappable views the page shows.
 */
package com.ixnorix.onekey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.security.example.DartDriver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** One-tap login as GeneratedPluginRegistrant attaches it to MainActivity's engine. */
@RunWith(RobolectricTestRunner.class)
public class OneKeyPluginTest {
    private static final String CHANNEL = "shanyan";
    private DartDriver dart;

    @Before
    public void setUp() {
        dart = new DartDriver(System.out);
    }

    /**
     * Waits up to 5 seconds and casts the reply to a map, so only methods that answer with a map
     * may use it.
     */
    private Map<?, ?> call(String method, Object arguments) {
        return (Map<?, ?>) dart.callAndWait(CHANNEL, method, arguments, 5000).value;
    }

    private Map<?, ?> init() {
        return call("init", Map.of("appId", "app-1"));
    }

    /** Opens the auth page with the privacy box checked and returns it. */
    private Activity openPage() {
        init();
        // Sent without waiting, before the page opens; settersAndFinishAuthActivityReachTheSdk
        // later finds the checkbox checked.
        dart.call(CHANNEL, "setCheckBoxValue", Map.of("isChecked", true));
        // openLoginAuth answers 1000, and launchStarted then returns the activity it started.
        assertEquals(1000, call("openLoginAuth", null).get("code"));
        return dart.launchStarted();
    }

    /**
     * Keeps arrival order, so index 0 is the first event of that method.
     */
    private List<DartDriver.Event> events(String method) {
        List<DartDriver.Event> events = new ArrayList<>();
        for (DartDriver.Event event : dart.receivedOn(CHANNEL)) {
            if (method.equals(event.method)) {
                events.add(event);
            }
        }
        return events;
    }

    /** The views of the app on the page: tappable, without an id. */
    private static void customViews(View view, List<View> found) {
        // Tappable views without an id count as custom views. The tree is walked depth first, so
        // the list follows layout order.
        if (view.getId() == View.NO_ID && view.hasOnClickListeners()) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                customViews(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    @Test
    public void initAnswersSuccessAsCode1000() {
        Map<?, ?> result = init();
        assertEquals(1000, result.get("code"));
        assertEquals(0, result.get("innerCode"));
        // An empty appId answers 1023.
        assertEquals(1023, call("init", Map.of("appId", "")).get("code"));
    }

    @Test
    public void getPhoneInfoAnswers1000AfterInitAndTheFailureBefore() {
        // A failed init leaves the plugin uninitialised, so getPhoneInfo reports 1023 with
        // innerDesc "not initialized" until an init succeeds.
        call("init", Map.of("appId", ""));
        Map<?, ?> before = call("getPhoneInfo", null);
        assertEquals(1023, before.get("code"));
        assertEquals("not initialized", before.get("innerDesc"));
        init();
        assertEquals(1000, call("getPhoneInfo", null).get("code"));
    }

    @Test
    public void getPreIntStatusTellsWhetherThePhoneInfoIsFetched() {
        init();
        // Stays false after init alone, and turns true only once getPhoneInfo has run.
        assertEquals(false, dart.callAndWait(CHANNEL, "getPreIntStatus", null, 5000).value);
        call("getPhoneInfo", null);
        assertEquals(true, dart.callAndWait(CHANNEL, "getPreIntStatus", null, 5000).value);
    }

    @Test
    public void getOperatorTypeAnswersTheSimOperator() {
        Context context = RuntimeEnvironment.getApplication();
        // The SIM operator code is set on the shadow TelephonyManager, and the plugin must map it
        // to CUCC.
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("46001");
        assertEquals("CUCC", dart.callAndWait(CHANNEL, "getOperatorType", null, 5000).value);
    }

    @Test
    public void startAuthenticationAnswersTheTokenAsCode1000() {
        init();
        Map<?, ?> result = call("startAuthentication", null);
        assertEquals(1000, result.get("code"));
        assertNotNull(result.get("token"));
    }

    @Test
    public void openLoginAuthAnswersThenLoginSendsTheTokenEvent() {
        // Loading visibility is set before the page opens, and the progress view must then be
        // VISIBLE after the login tap.
        dart.call(CHANNEL, "setLoadingVisibility", Map.of("visibility", true));
        Activity page = openPage();
        // Tapping button1 sends one page event with code 1000 and a token, and the page finishes.
        assertTrue(dart.tap("android:id/button1"));
        Map<?, ?> event = (Map<?, ?>) events("onReceiveAuthPageEvent").get(0).value;
        assertEquals(1000, event.get("code"));
        assertNotNull(event.get("token"));
        assertTrue(page.isFinishing());
        assertEquals(View.VISIBLE, page.findViewById(android.R.id.progress).getVisibility());
    }

    @Test
    public void leavingTheAuthPageSendsTheCancelEvent() {
        openPage();
        // Tapping home leaves the page and must send code 1011.
        dart.tap("android:id/home");
        assertEquals(1011, ((Map<?, ?>) events("onReceiveAuthPageEvent").get(0).value).get("code"));
    }

    @Test
    public void customViewTapsReachDartWithTheirCodes() {
        Map<String, Object> portrait = new HashMap<>();
        portrait.put("isPhoneBind", false);
        portrait.put("navMoreText", "更多");
        portrait.put("showChangeBtn", true);
        portrait.put("showWXLogin", true);
        portrait.put("showQQLogin", true);
        portrait.put("showXiaomiLogin", true);
        // All six flags are sent, and the enabled options add the tappable views without an id
        // that are collected below.
        assertTrue(dart.callAndWait(CHANNEL, "setAuthThemeConfig", Map.of("androidPortrait", portrait), 5000).done);
        Activity page = openPage();
        List<View> views = new ArrayList<>();
        customViews(page.getWindow().getDecorView(), views);
        for (View view : views) {
            // Clicking in tree order gives codes in layout order, which the assertion below fixes
            // as 800000, 700001, 444, 222, 111.
            view.performClick();
        }
        List<Object> codes = new ArrayList<>();
        for (DartDriver.Event event : events("onReceiveAuthPageEvent")) {
            codes.add(((Map<?, ?>) event.value).get("code"));
        }
        assertEquals(Arrays.asList(800000, 700001, 444, 222, 111), codes);
    }

    @Test
    public void eachLoginIconMayBeShownWithTheOtherFlagsLeftOut() {
        for (String flag : Arrays.asList("showXiaomiLogin", "showQQLogin", "showWXLogin")) {
            // Each call carries a single login flag, and it must complete without an error code
            // even though the other flags are absent.
            DartDriver.Reply reply = dart.callAndWait(CHANNEL, "setAuthThemeConfig", Map.of("androidPortrait", Map.of("isPhoneBind", false, flag, true)), 5000);
            assertTrue(flag, reply.done && reply.errorCode == null);
        }
    }

    @Test
    public void actionListenerSendsCheckBoxAndLoginTaps() {
        assertTrue(dart.call(CHANNEL, "setActionListener", null).done);
        Activity page = openPage();
        ((CheckBox) page.findViewById(android.R.id.checkbox)).performClick();
        dart.tap("android:id/button1");
        // With the action listener set, the checkbox click and the login tap arrive as
        // onReceiveAuthEvent calls, type 2 then type 3, both with code 0, and no page event is
        // sent.
        List<DartDriver.Event> events = events("onReceiveAuthEvent");
        assertEquals(Arrays.asList(2, 0), Arrays.asList(((Map<?, ?>) events.get(0).value).get("type"), ((Map<?, ?>) events.get(0).value).get("code")));
        assertEquals(Arrays.asList(3, 0), Arrays.asList(((Map<?, ?>) events.get(1).value).get("type"), ((Map<?, ?>) events.get(1).value).get("code")));
        assertTrue(events("onReceiveAuthPageEvent").isEmpty());
    }

    @Test
    public void settersAndFinishAuthActivityReachTheSdk() {
        // Cleared so that the check below only sees log lines written after debug mode is switched
        // on.
        ShadowLog.clear();
        assertTrue(dart.call(CHANNEL, "setDebugMode", Map.of("debug", true)).done);
        assertTrue(dart.call(CHANNEL, "setLoadingVisibility", Map.of("visibility", false)).done);
        Activity page = openPage();
        // With debug mode on, the SDK must have written at least one line under the shanyan tag.
        assertFalse(ShadowLog.getLogsForTag("shanyan").isEmpty());
        assertTrue(((CheckBox) page.findViewById(android.R.id.checkbox)).isChecked());
        // finishAuthActivity finishes the page, yet a login tap afterwards still sends exactly one
        // page event.
        assertTrue(dart.call(CHANNEL, "finishAuthActivity", null).done);
        assertTrue(page.isFinishing());
        dart.tap("android:id/button1");
        assertEquals(1, events("onReceiveAuthPageEvent").size());
        // setLoadingVisibility false leaves the progress view GONE even after the login tap.
        assertEquals(View.GONE, page.findViewById(android.R.id.progress).getVisibility());
    }
}
