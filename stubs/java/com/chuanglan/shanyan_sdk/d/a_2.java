// Stand-in for the Shanyan one-tap login SDK (a sign-in service that no registry serves): the action listener.
package com.chuanglan.shanyan_sdk.d;

/** Gets the auth page's actions: type 2 the privacy check box (code 1 checked), type 3 the login button (code 1 with the box checked). */
public interface a_2 {
    void a(int type, int code, String message);
}
