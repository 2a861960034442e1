package com.webank.facelight.Request;

import com.webank.mbank.wehttp2.WeReq;

/** Asks the face server which action liveness types this verification uses. */
public class GetFaceActiveCompareType {
    /** The answer. */
    public static class GetFaceCompareTypeResponse extends BaseResponse<Result> {
    }

    /** The action types, e.g. "1,3" (1 blink, 2 open mouth, 3 shake head). */
    public static class Result {
        public String activeType;
    }

    public static void requestExec(WeReq.Callback<GetFaceCompareTypeResponse> callback) {
        WeReq.post(Param.getServer() + "/api/server/getActiveType", new Param.Common(), GetFaceCompareTypeResponse.class, callback);
    }
}
