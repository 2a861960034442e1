package com.webank.facelight.Request;

import com.tencent.youtuface.DataPack;
import com.webank.mbank.wehttp2.WeReq;

/**
 * The reflect-mode compare: uploads the liveness data pack and the best face image; the answer
 * holds the scores, the sign and whether a retry is allowed.
 */
public class GetFaceCompareResultReflectMode {
    /** The compare's answer. */
    public static class GetResultReflectModeResponse extends BaseResponse<Result> {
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
        final String uploadId;
        final String rolateInfo = Param.getRolateInfo();
        final String userImage;
        final DataPack dataPack;

        Body(String uploadId, String userImage, DataPack dataPack) {
            this.uploadId = uploadId;
            this.userImage = userImage;
            this.dataPack = dataPack;
        }
    }

    /** Uploads the session uploadId's data pack and the user image (base64 JPEG). */
    public static void requestExec(String uploadId, String userImage, DataPack dataPack,
            WeReq.Callback<GetResultReflectModeResponse> callback) {
        WeReq.post(Param.getServer() + "/api/server/getfaceresult/reflect", new Body(uploadId, userImage, dataPack),
                GetResultReflectModeResponse.class, callback);
    }
}
