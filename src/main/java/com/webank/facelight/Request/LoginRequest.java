package com.webank.facelight.Request;

import com.webank.mbank.wehttp2.WeReq;

/** Logs in at the face server with the caller's input; the answer holds the session token. */
public class LoginRequest {
    /** The login's answer. */
    public static class LoginResponse extends BaseResponse<Result> {
    }

    /** The session token for the following requests. */
    public static class Result {
        public String csrfToken;
    }

    public static void requestExec(WeReq.Callback<LoginResponse> callback) {
        WeReq.post(Param.getServer() + "/api/server/login", new Param.Login(), LoginResponse.class, callback);
    }
}
