// Stand-in for the Shanyan one-tap login SDK (a sign-in service that no registry serves): the phone info listener.
package com.chuanglan.shanyan_sdk.d;

/** Gets the result of getPhoneInfo: 1022 when the number is fetched, else a failure code. */
public interface d_2 {
    void a(int code, String result);
}
