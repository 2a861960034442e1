// Stand-in for the Shanyan one-tap login SDK (a sign-in service that no registry serves): the authentication listener.
package com.chuanglan.shanyan_sdk.d;

/** Gets the result of startAuthentication: 2000 with {"token"}, else a failure code. */
public interface c_2 {
    void a(int code, String result);
}
