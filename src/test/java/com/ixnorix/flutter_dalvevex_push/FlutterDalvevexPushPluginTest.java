/*
 * Checks the push plugin, which picks its vendor from the device manufacturer. Each test sets the
 * manufacturer through ShadowBuild, starts a DartDriver and idles the main looper. Tokens, opened
 * notifications and clicks reach the plugin as broadcasts or activity launches. The tests check
 * them as calls received on the flutter_dalvevex_push channel, which lastCall reads newest first.
 * PushBlocker state survives between tests, so setUp idles the looper until it clears.
 */
package com.ixnorix.flutter_dalvevex_push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.huawei.hms.support.api.push.PushReceiver;
import com.ixnorix.flutter_dalvevex_push.huawei.HuaWeiPushEmptyActivity;
import com.ixnorix.flutter_dalvevex_push.util.PushBlocker;
import com.meizu.cloud.pushsdk.PushManager;
import com.security.example.DartDriver;
import com.vivo.push.PushClient;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/** Vendor push as GeneratedPluginRegistrant attaches it to MainActivity's engine. */
@RunWith(RobolectricTestRunner.class)
public class FlutterDalvevexPushPluginTest {
    private static final String CHANNEL = "flutter_dalvevex_push";
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Past any click that an earlier test let through (PushBlocker keeps it across tests).
        while (PushBlocker.isBlocked()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // Idled once more even when nothing was blocked, so each test begins after a further
        // second of queued main-looper work has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private DartDriver start(String manufacturer) {
        // Set before the driver is created, so the plugin sees this manufacturer when it attaches.
        ShadowBuild.setManufacturer(manufacturer);
        DartDriver dart = new DartDriver(System.out);
        // Runs whatever start-up queued on the main looper before the test queries tokens.
        shadowOf(Looper.getMainLooper()).idle();
        return dart;
    }

    private void broadcast(Intent intent) {
        // Setting the package limits delivery to this app's receivers. Idling afterwards lets them
        // run before the assertions.
        context.sendBroadcast(intent.setPackage(context.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Searches from the newest event back, so the latest call of that method wins. It returns null
     * when none has arrived, which callers treat as not sent yet.
     */
    private static Map<?, ?> lastCall(DartDriver dart, String method) {
        List<DartDriver.Event> events = dart.receivedOn(CHANNEL);
        for (int i = events.size() - 1; i >= 0; i--) {
            if (method.equals(events.get(i).method)) {
                return (Map<?, ?>) events.get(i).value;
            }
        }
        return null;
    }

    @Test
    public void eachVendorRegistersAndGetTokenAnswersItsToken() {
        // Each row pairs a manufacturer string with the vendor SDK lookup of its registration id,
        // and getToken must answer that same id.
        Object[][] vendors = {
                {"Meizu", (Function<Context, String>) PushManager::getPushId},
                {"vivo", (Function<Context, String>) c -> PushClient.getInstance(c).getRegId()},
                {"Xiaomi", (Function<Context, String>) MiPushClient::getRegId},
        };
        // A new driver for each manufacturer, while the context stays the shared application.
        for (Object[] vendor : vendors) {
            DartDriver dart = start((String) vendor[0]);
            @SuppressWarnings("unchecked")
            String token = ((Function<Context, String>) vendor[1]).apply(context);
            assertNotNull(vendor[0] + " registered", token);
            assertEquals(token, dart.callAndWait(CHANNEL, "getToken", null, 5000).value);
        }
    }

    @Test
    public void huaweiTokenReachesDartAndGetToken() {
        DartDriver dart = start("HUAWEI");
        // The token arrives asynchronously as an onToken call, so the test waits for it before
        // reading type and token.
        assertTrue(dart.waitUntil(() -> lastCall(dart, "onToken") != null, 5000));
        Map<?, ?> sent = lastCall(dart, "onToken");
        assertEquals("huawei", sent.get("type"));
        assertNotNull(sent.get("token"));
        assertEquals(sent.get("token"), dart.callAndWait(CHANNEL, "getToken", null, 5000).value);
    }

    @Test
    public void otherMakersAnswerNoToken() {
        // An unrecognised manufacturer registers nothing, so getToken answers null rather than
        // failing.
        assertNull(start("Google").callAndWait(CHANNEL, "getToken", null, 5000).value);
    }

    @Test
    public void huaweiNotificationOpenedReachesDartOnceWithinTheBlockTime() {
        DartDriver dart = start("HUAWEI");
        // The pushMsg array holds an entry without a message key, one with an empty message, and
        // one with "hi". The forwarded message is "hi", so the first two are passed over.
        broadcast(new Intent(PushReceiver.ACTION_EVENT).putExtra(PushReceiver.EXTRA_EVENT, "NOTIFICATION_OPENED")
                .putExtra("pushMsg", "[{\"a\":1},{\"message\":\"\"},{\"message\":\"hi\"}]"));
        assertEquals("hi", lastCall(dart, "onMessage").get("message"));
        assertEquals("huawei", lastCall(dart, "onMessage").get("type"));

        // Opening the activity straight after the broadcast falls inside the block time, so the
        // last onMessage is still "hi".
        Intent opened = new Intent(context, HuaWeiPushEmptyActivity.class).putExtra("message", "again");
        Robolectric.buildActivity(HuaWeiPushEmptyActivity.class, opened).setup();
        assertEquals("hi", lastCall(dart, "onMessage").get("message"));

        // After one second the block has lapsed, and a second launch both forwards "again" and
        // finishes the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(Robolectric.buildActivity(HuaWeiPushEmptyActivity.class, opened).setup().get().isFinishing());
        assertEquals("again", lastCall(dart, "onMessage").get("message"));
    }

    @Test
    public void messageOpenedWithoutChannelIsSentWhenThePluginAttaches() {
        DartDriver dart = start("HUAWEI");
        // Destroying the controller leaves the launch below without a channel. Its message is held
        // and delivered once a new plugin instance is added to the engine.
        dart.controller.destroy();
        Robolectric.buildActivity(HuaWeiPushEmptyActivity.class,
                new Intent(context, HuaWeiPushEmptyActivity.class).putExtra("message", "cold")).setup();
        assertNull(lastCall(dart, "onMessage"));
        dart.engine.getPlugins().add(new FlutterDalvevexPushPlugin());
        assertEquals("cold", lastCall(dart, "onMessage").get("message"));
    }

    @Test
    public void meizuTokenBroadcastReachesDart() {
        DartDriver dart = start("Meizu");
        // The token comes as the plugin's own broadcast action carrying pushId, and it is
        // forwarded with the type string checked below.
        broadcast(new Intent("com.imbbb.flutter_dalvevex_push.MESSAGE_MEIZU_TOKEN_RECEIVED").putExtra("pushId", "mz-1"));
        assertEquals("mz-1", lastCall(dart, "onToken").get("token"));
        assertEquals("meizu", lastCall(dart, "onToken").get("type"));
    }

    @Test
    public void clickBroadcastsOpenTheConversationList() {
        // The third click carries the message as an object with content a=1, while the other two
        // carry the same text as pushParams.
        MiPushMessage message = new MiPushMessage();
        message.setContent("a=1");
        Intent[] clicks = {
                new Intent("com.imbbb.flutter_dalvevex_push.MEIZU_MESSAGE_CLICKED").putExtra("pushParams", "a=1"),
                new Intent("com.imbbb.flutter_dalvevex_push.VIVO_MESSAGE_CLICKED").putExtra("pushParams", "a=1"),
                new Intent("com.imbbb.flutter_dalvevex_push.XIAOMI_MESSAGE_CLICKED").putExtra("message", message),
        };
        // Each click must start a VIEW activity whose URI ends with isFromPush=true followed by
        // the pushed parameters, here a=1.
        for (Intent click : clicks) {
            broadcast(click);
            Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals("rong://com.security.app/conversationlist?isFromPush=true&a=1", opened.getDataString());
        }
    }
}
