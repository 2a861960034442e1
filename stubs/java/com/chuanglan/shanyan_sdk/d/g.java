// Stand-in for the Shanyan one-tap login SDK (a sign-in service that no registry serves): the one-tap login listener.
package com.chuanglan.shanyan_sdk.d;

/** Gets the auth page's outcome: 1000 with {"token"} on login, 1011 when the user leaves. */
public interface g {
    void a(int code, String result);
}
