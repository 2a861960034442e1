// Stand-in for the Shanyan one-tap login SDK (a sign-in service that no registry serves): the open auth page listener.
package com.chuanglan.shanyan_sdk.d;

/** Gets the result of opening the auth page: 1000 when opened, else a failure code. */
public interface h {
    void a(int code, String result);
}
