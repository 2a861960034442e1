package com.webank.facelight.Request;

import com.tencent.youtuface.DataPack;
import com.webank.facelight.tools.VerifySession;
import com.webank.mbank.wehttp2.WeReq;

/**
 * The action-mode compare: uploads the face data of the frames recorded while the actions ran and
 * the best face image; the answer holds the scores, the sign and whether a retry is allowed.
 */
public class GetFaceCompareResultMidMode {
    /** The compare's answer. */
    public static class GetResultMidModeResponse extends BaseResponse<Result> {
    }

    /** The compare's result body. */
    public static class Result {
        public String retry;
        public String sign;
        public String liveRate;
        public String similarity;
    }

    /** The compare request's body. */
    static class Body extends Param.Common {
        final String sessionId = VerifySession.getSessionId();
        final String activeType;
        final String userImage;
        final DataPack dataPack;

        Body(String activeType, String userImage, DataPack dataPack) {
            this.activeType = activeType;
            this.userImage = userImage;
            this.dataPack = dataPack;
        }
    }

    /** Uploads the data of the actions activeType and the user image (base64 JPEG). */
    public static void requestExec(String activeType, String userImage, DataPack dataPack,
            WeReq.Callback<GetResultMidModeResponse> callback) {
        WeReq.post(Param.getServer() + "/api/server/getfaceresult/mid", new Body(activeType, userImage, dataPack),
                GetResultMidModeResponse.class, callback);
    }
}
