/*
 * Feeds d_2 one response of each listener type and checks the listener calls in order. It then
 * checks that an unknown object and a listener exception are logged under d_2's tag and reach no
 * listener method.
 */
package com.amazon.device.iap.a.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.amazon.device.iap.a_2;
import com.amazon.device.iap.b.e_2;
import com.amazon.device.iap.b.g;
import com.amazon.device.iap.b.h;
import com.amazon.device.iap.b.n;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** c_2 hands each purchasing response to the listener method of its type. */
@RunWith(RobolectricTestRunner.class)
public class ResponseDispatchTest {
    private final List<String> calls = new ArrayList<>();

    private final a_2 listener = new a_2() {
        @Override
        public void a(e_2 response) {
            calls.add("user data");
        }

        @Override
        public void a(n response) {
            calls.add("product data");
        }

        // Throwing on a missing sku lets the second test see how the dispatcher handles a listener
        // that fails.
        @Override
        public void a(h response) {
            if (response.sku == null) {
                throw new IllegalStateException("no sku");
            }
            calls.add("purchase " + response.sku + " " + response.status);
        }

        @Override
        public void a(g response) {
            calls.add("purchase updates");
        }
    };

    @Test
    public void eachResponseReachesItsListenerMethod() {
        d_2 dispatcher = new d_2(listener);
        dispatcher.a(new e_2());
        dispatcher.a(new n());
        // purchase builds an h for the sku, which is reported with status NOT_PAID as the
        // assertion below expects.
        dispatcher.purchase("gold");
        dispatcher.a(new g());
        // Runs what is queued on the main looper, so listener calls made through it are done
        // before the assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("user data", "product data", "purchase gold NOT_PAID", "purchase updates"), calls);
    }

    @Test
    public void unknownTypesAndListenerErrorsAreLogged() {
        d_2 dispatcher = new d_2(listener);
        dispatcher.a("text");
        dispatcher.a(new h(null, h.NOT_PAID));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(calls.isEmpty());
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(d_2.a);
        // The unknown type is named by its class, and the listener's exception by its toString.
        assertEquals("Unknown response type:java.lang.String", logs.get(0).msg);
        assertEquals("Error in sendResponse: java.lang.IllegalStateException: no sku", logs.get(1).msg);
    }
}
