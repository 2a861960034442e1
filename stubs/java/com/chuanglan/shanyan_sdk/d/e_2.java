// Stand-in for the Shanyan one-tap login SDK (a sign-in service that no registry serves): the init listener.
package com.chuanglan.shanyan_sdk.d;

/** Gets the result of init: 1022 when initialised, else a failure code. */
public interface e_2 {
    void a(int code, String result);
}
