// Stand-in for Huawei's HMS agent (a push service that no registry serves): the connect callback.
package com.huawei.android.hms.agent.common.a;

/** Gets the result code of HMSAgent.connect (0 when connected). */
public interface b_2 {
    void onConnect(int rst);
}
