// Stand-in for the RPSDK real-person verification cloud service (no registry serves it): plain,
// it answers each verification from its token on the main thread.
package com.alibaba.security.rp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** Real-person verification: initialise once, then verify a token and hear the audit result. */
public final class RPSDK {
    private static Context appContext;

    /** The outcome of a verification. */
    public enum AUDIT {
        AUDIT_PASS, AUDIT_FAIL, AUDIT_NOT, AUDIT_EXCEPTION
    }

    /** Hears the audit result and its code. */
    public interface RPCompletedListener {
        void onAuditResult(AUDIT audit, String code);
    }

    private RPSDK() {
    }

    public static void initialize(Context context) {
        appContext = context.getApplicationContext();
    }

    /** Verifies token in the SDK's own screen. */
    public static void start(String token, Context context, RPCompletedListener listener) {
        answer(token, listener);
    }

    /** Verifies token with the native flow. */
    public static void startVerifyByNative(String token, Context context, RPCompletedListener listener) {
        answer(token, listener);
    }

    /** Not initialised: exception "-10"; a blank token: not verified "-1"; else passed "1". */
    private static void answer(String token, RPCompletedListener listener) {
        AUDIT audit;
        String code;
        if (appContext == null) {
            audit = AUDIT.AUDIT_EXCEPTION;
            code = "-10";
        } else if (token.trim().isEmpty()) {
            audit = AUDIT.AUDIT_NOT;
            code = "-1";
        } else {
            audit = AUDIT.AUDIT_PASS;
            code = "1";
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onAuditResult(audit, code));
    }
}
