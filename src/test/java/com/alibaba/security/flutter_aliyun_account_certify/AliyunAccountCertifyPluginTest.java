/*
 * Drives the certify plugin through its method channel with a Dart-side driver and checks the
 * answers and the onCertifyResult events it sends back. The tests cover initializing for both
 * platforms, the result codes of the ali starts, the qcloud failures for empty input and for a
 * login refused by a local face server, and the errors for bad or unknown calls.
 */
package com.alibaba.security.flutter_aliyun_account_certify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.security.example.DartDriver;
import com.webank.facelight.server.FaceServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

/** The certify plugin as GeneratedPluginRegistrant attaches it through a registrar. */
@RunWith(RobolectricTestRunner.class)
public class AliyunAccountCertifyPluginTest {
    static final String CHANNEL = "flutter_aliyun_account_certify";
    private DartDriver dart;

    @Before
    public void setUp() {
        dart = new DartDriver(System.out);
    }

    /**
     * Pairs alternating arguments into a map; for example, args("platform", "ali") gives
     * {platform=ali}. An odd count throws on the missing value.
     */
    static Map<String, Object> args(String... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** The code of the first onCertifyResult call back to Dart, waiting up to 10 s. */
    static Object certifyResult(DartDriver dart) {
        dart.waitUntil(() -> !dart.receivedOn(CHANNEL).isEmpty(), 10000);
        DartDriver.Event event = dart.receivedOn(CHANNEL).get(0);
        assertEquals("onCertifyResult", event.method);
        return ((Map<?, ?>) event.value).get("code");
    }

    @Test
    public void initializeSdkAnswersEmptyForBothPlatforms() {
        assertEquals("", dart.callAndWait(CHANNEL, "initializeSDK", args("platform", "qcloud"), 5000).value);
        assertEquals("", dart.callAndWait(CHANNEL, "initializeSDK", args("platform", "ali"), 5000).value);
    }

    @Test
    public void rpsdkStartsReportTheAuditCode() {
        dart.callAndWait(CHANNEL, "initializeSDK", args("platform", "ali"), 5000);
        dart.call(CHANNEL, "startCertify", args("platform", "ali", "token", "t-1"));
        assertEquals("1", certifyResult(dart));
        // Clearing what was received makes the next certifyResult read the second start's event,
        // not the first one's code 1.
        dart.received.clear();
        // A blank token is answered with code -1.
        dart.call(CHANNEL, "startCertifyByNative", args("token", " "));
        assertEquals("-1", certifyResult(dart));
    }

    @Test
    public void qcloudMissingInputReportsTheParamsMessage() {
        dart.call(CHANNEL, "startCertify", args("platform", "qcloud", "userId", "u", "nonce", "n", "appId", "a",
                "orderNo", "o", "token", "s", "licence", "", "faceId", "f"));
        assertEquals("传入参数有误！传入参数为空", certifyResult(dart));
    }

    @Test
    public void qcloudLoginRefusesTheLicenceAndOpensNoScreen() throws Exception {
        FaceServer server = FaceServer.start(0);
        // The face server's address reaches the SDK through the facelight.server property, which
        // the finally block clears so later tests don't use a stopped server.
        System.setProperty("facelight.server", server.address());
        try {
            dart.call(CHANNEL, "startCertify", args("platform", "qcloud", "userId", "u", "nonce", "n", "appId", "a",
                    "orderNo", "o", "token", "s", "licence", "l", "faceId", "f"));
            assertEquals("登录刷脸sdk失败！！登录失败", certifyResult(dart));
            // A refused login must start no activity.
            assertNull(shadowOf(dart.activity).getNextStartedActivity());
        } finally {
            server.stop();
            System.clearProperty("facelight.server");
        }
    }

    /** The plugin's path after a passed login, which the refused licence never takes: opens the screen. */
    public static void continueAfterLogin() {
        // The plugin's static instance field is read by reflection and handed to a new
        // FaceLoginListener.
        new FaceLoginListener(ReflectionHelpers.getStaticField(AliyunAccountCertifyPlugin.class, "instance")).onLoginSuccess();
    }

    @Test
    public void missingArgumentAnswersAnErrorAndUnknownIsNotImplemented() {
        assertNotNull(dart.callAndWait(CHANNEL, "startCertifyByNative", args(), 5000).errorCode);
        assertNotNull(dart.callAndWait(CHANNEL, "initializeSDK", args(), 5000).errorCode);
        // Even with null arguments, an unknown method is answered as not implemented.
        assertTrue(dart.callAndWait(CHANNEL, "nothing", null, 5000).notImplemented);
    }
}
