// Stand-in for Meizu's push SDK (a push service that no registry serves): a registration result.
package com.meizu.cloud.pushsdk.platform.message;

/** The code of a registration ("200" when registered) and the push id it handed out. */
public class RegisterStatus {
    private final String code;
    private final String pushId;

    public RegisterStatus(String code, String pushId) {
        this.code = code;
        this.pushId = pushId;
    }

    @Override
    public String toString() {
        return "RegisterStatus{code=" + code + ", pushId=" + pushId + "}";
    }
}
