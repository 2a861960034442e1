/*
 * Checks that ResultForwarder, built from a logger and a Flutter MethodChannel.Result, answers the
 * Flutter call only from onSuccess and passes that call's arguments map through as the result. The
 * Result stub fails the test on error or notImplemented and records every success.
 */
package com.ixnorix.plugin.default_plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.caldalor.player.playinterface.PlayLogger;

import io.flutter.plugin.common.MethodChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** The EventListener callbacks as the Flutter call's answer. */
@RunWith(RobolectricTestRunner.class)
public class ResultForwarderTest {

    @Test
    public void onlyOnSuccessAnswersWithItsArguments() {
        List<Object> answers = new ArrayList<>();
        ResultForwarder forwarder = new ResultForwarder(PlayLogger.get("ResultForwarder"), new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                answers.add(result);
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                fail(errorCode);
            }

            @Override
            public void notImplemented() {
                fail();
            }
        });
        Map<String, Object> arguments = Collections.singletonMap("score", 10);
        // onEvent with a status string must not answer the call.
        forwarder.onEvent("loading");
        assertEquals(0, answers.size());
        // onSuccess answers exactly once, with its arguments map as the result; the first argument
        // does not appear in the answer.
        forwarder.onSuccess("3", arguments);
        assertEquals(Collections.singletonList(arguments), answers);
    }
}
