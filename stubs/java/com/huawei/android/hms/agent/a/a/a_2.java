// Stand-in for Huawei's HMS agent (a push service that no registry serves): the token callback.
package com.huawei.android.hms.agent.a.a;

/** Gets the result code of the push token request (0 when requested). */
public interface a_2 {
    void onResult(int rst);
}
