package com.webank.facelight.tools;

import java.util.UUID;

/** The current attempt at the verification: a new id for each start. */
public final class VerifySession {
    private static volatile String sessionId = UUID.randomUUID().toString();

    private VerifySession() {
    }

    /** Begins a new attempt. */
    public static void reset() {
        sessionId = UUID.randomUUID().toString();
    }

    public static String getSessionId() {
        return sessionId;
    }
}
