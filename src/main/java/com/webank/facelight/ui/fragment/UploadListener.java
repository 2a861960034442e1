/*
 * Receives the end of the liveness capture from the preview handler thread, either as an upload
 * package or as an error code. Both paths first try to fetch a best image from the face SDK when
 * no picture path is set yet. Upload packages and uploadable error codes then mark the upload
 * ready, store the upload id and move to UPLOAD if checkUploadReady agrees. Other error codes set
 * 41009 and post the native-error animation to the UI thread, and each call ends by finishing the
 * preview and resetting capture.
 */
package com.webank.facelight.ui.fragment;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.tencent.youtuface.DataPack;
import com.tencent.youtuface.YoutuFaceReflect;
import com.tencent.youtufacelive.YTPreviewHandlerThread;
import com.webank.facelight.ui.FaceVerifyStatus;
import com.webank.normal.thread.ThreadOperate;
import com.webank.normal.tools.WLogger;

class UploadListener implements YTPreviewHandlerThread.IUploadListener {
    final FaceCameraFragment fragment;

    UploadListener(FaceCameraFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onError(int errorCode, String uploadId) {
        WLogger.e(FaceCameraFragment.TAG, "on Error:" + errorCode);
        // Each listed code sets a user tip and a type tag. Any other code leaves both fields as
        // they were, so errorType may still hold an earlier value.
        switch (errorCode) {
            case -1498:
                this.fragment.errorTip = "疑似攻击行为";
                this.fragment.errorType = "AG_HIGH_COLORTIME";
                break;
            case -1497:
                this.fragment.errorTip = "疑似攻击行为";
                this.fragment.errorType = "AG_INTENSITY_ERROR";
                break;
            case -1496:
                this.fragment.errorTip = "网络开小差了，请重试";
                this.fragment.errorType = "AG_GROUNDTRUTH_BUG";
                break;
            case -1495:
                this.fragment.errorTip = "请勿移动人脸，保持正脸对框";
                this.fragment.errorType = "AG_FACE_OUTOFSCREEN_C";
                break;
            case -1494:
                this.fragment.errorTip = "相机参数设置失败";
                this.fragment.errorType = "AG_DELAY_ERROR";
                break;
            case -1493:
            case -1492:
                this.fragment.errorTip = "运行资源不足，请清理重试";
                this.fragment.errorType = "AG_NO_FRAMES";
                break;
            case -1491:
                this.fragment.errorTip = "未找到人脸";
                this.fragment.errorType = "AG_NO_FACE";
                break;
            case -1490:
                this.fragment.errorTip = "请勿移动人脸，保持正脸对框";
                this.fragment.errorType = "AG_TIME_MISMATCH";
                break;
            case -1450:
                this.fragment.errorTip = "光线太强，请到室内识别";
                this.fragment.errorType = "AG_HIGH_LIGHT";
                break;
            default:
                break;
        }
        // The SDK is asked for its best image only when no picture path was saved earlier; if that
        // call throws, it is logged and handling continues without an image.
        if (TextUtils.isEmpty(this.fragment.pictureInfo.getPicPath())) {
            WLogger.w(FaceCameraFragment.TAG, "live prepare didnt get best photo! Now try live period.");
            Bitmap bitmap = null;
            try {
                bitmap = YoutuFaceReflect.getInstance().FRGetBestImg();
            } catch (Exception e) {
                e.printStackTrace();
                WLogger.e(FaceCameraFragment.TAG, "FRGetBestImg error:" + e.getMessage());
            }
            // A null bitmap leaves pictureInfo unchanged.
            if (bitmap != null) {
                WLogger.w(FaceCameraFragment.TAG, "live get best photo!");
                this.fragment.pictureInfo.setBestImage(bitmap);
            }
        }
        // these codes still allow the collected data to be uploaded; any other code ends the native process
        if (errorCode == -1490 || errorCode == -1492 || errorCode == -1497 || errorCode == -1498 || errorCode == -1450) {
            this.fragment.uploadReady = true;
            this.fragment.uploadId = uploadId;
            // Setting uploadReady is not enough on its own; the status moves to UPLOAD only when
            // checkUploadReady returns true.
            if (this.fragment.checkUploadReady()) {
                WLogger.d(FaceCameraFragment.TAG, "onUpload end go to upload");
                this.fragment.statusController.setStatus(FaceVerifyStatus.Status.UPLOAD);
            }
        } else {
            // For a non-uploadable code, the raw number is appended to the type: code -1491 gives
            // "AG_NO_FACE,-1491". An unlisted code appends to whatever errorType already held.
            this.fragment.errorCode = "41009";
            this.fragment.errorType = this.fragment.errorType + "," + errorCode;
            ThreadOperate.runOnUiThread(new PostNativeErrorRunnable(this));
        }
        // The preview is finished and capture reset on every error, whether the data goes to
        // upload or to the native-error path.
        this.fragment.finishPreview();
        this.fragment.resetCapture();
    }

    @Override
    public void onUpload(String uploadId, DataPack dataPack) {
        WLogger.d(FaceCameraFragment.TAG, "onUpload");
        // Here the id and the ready flag are set unconditionally, whereas onError sets them only
        // for uploadable codes.
        this.fragment.uploadId = uploadId;
        this.fragment.uploadReady = true;
        if (TextUtils.isEmpty(this.fragment.pictureInfo.getPicPath())) {
            WLogger.w(FaceCameraFragment.TAG, "live prepare didnt get best photo! Now try live period.");
            Bitmap bitmap = null;
            try {
                bitmap = YoutuFaceReflect.getInstance().FRGetBestImg();
            } catch (Exception e) {
                e.printStackTrace();
                WLogger.e(FaceCameraFragment.TAG, "FRGetBestImg error:" + e.getMessage());
            }
            if (bitmap != null) {
                WLogger.w(FaceCameraFragment.TAG, "live get best photo!");
                this.fragment.pictureInfo.setBestImage(bitmap);
            }
        }
        // The move to UPLOAD still depends on checkUploadReady, even though uploadReady was just
        // set to true.
        if (this.fragment.checkUploadReady()) {
            WLogger.d(FaceCameraFragment.TAG, "onUpload end go to upload");
            this.fragment.statusController.setStatus(FaceVerifyStatus.Status.UPLOAD);
        }
        this.fragment.finishPreview();
        this.fragment.resetCapture();
    }
}
