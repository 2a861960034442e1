// Stand-in for Xiaomi's MiPush SDK (a push service that no registry serves): a push message.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

/** A push message and its content. */
public class MiPushMessage implements Serializable {
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
