package com.webank.facelight.ui.fragment;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Base64;
import android.view.Surface;
import android.view.View;

import com.tencent.youtuface.DataPack;
import com.tencent.youtuface.YoutuFaceReflect;
import com.tencent.youtufacelive.YTPreviewHandlerThread;
import com.webank.facelight.R;
import com.webank.facelight.Request.GetFaceCompareResultReflectMode;
import com.webank.facelight.config.FaceVerifyConfig;
import com.webank.facelight.contants.WbFaceError;
import com.webank.facelight.contants.WbFaceVerifyResult;
import com.webank.facelight.listerners.WbCloudFaceVeirfyResultListener;
import com.webank.facelight.tools.WbCloudFaceVerifySdk;
import com.webank.facelight.ui.FaceVerifyStatus;
import com.webank.facelight.ui.component.PreviewView;
import com.webank.mbank.wecamera.WeCamera;
import com.webank.normal.thread.ThreadOperate;
import com.webank.normal.tools.WLogger;
import com.webank.record.WeMediaManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The reflection-mode verification screen: it opens the front camera, hands the preview frames to
 * the liveness thread, meters on the face it finds, uploads the liveness data with the
 * reflect-mode compare request and reports the outcome to the SDK's result listener.
 */
public class FaceCameraFragment extends WbBaseFragment implements FaceVerifyStatus.StatusListener {
    static final String TAG = "FaceCameraFragment";

    /** The camera's state as a code (0 ready, -1 camera failure, -2 no permission) and message. */
    static class CameraStatus {
        int code;
        String msg;

        void setCode(int code) {
            this.code = code;
        }

        void setMsg(String msg) {
            this.msg = msg;
        }
    }

    /** The preview width the face beauty works at. */
    static class PreviewSize {
        int width;

        void setWidth(int width) {
            this.width = width;
        }
    }

    /** The best face photo: a JPEG file (picPath) and the same JPEG in base64 for the upload. */
    class PictureInfo {
        String picPath;
        String base64;

        String getPicPath() {
            return picPath;
        }

        void setBestImage(Bitmap bitmap) {
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
            base64 = Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP);
            File file = new File(cacheDir, "wbcf_best.jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                jpeg.writeTo(out);
                picPath = file.getPath();
            } catch (IOException e) {
                WLogger.e(TAG, "save best photo failed:" + e.getMessage());
            }
        }
    }

    final FaceVerifyStatus statusController = new FaceVerifyStatus(this);
    final CameraStatus cameraStatus = new CameraStatus();
    final PreviewSize previewSizeHolder = new PreviewSize();
    final PictureInfo pictureInfo = new PictureInfo();
    File cacheDir;
    WeCamera weCamera;
    YTPreviewHandlerThread previewThread;
    PreviewFrameDispatcher frameDispatcher;
    View previewContainer;
    PreviewView previewView;
    ProgressDialog progressDialog;
    int previewWidth;
    int previewHeight;
    int cameraId;
    int cameraFacing;
    int cameraOrientation;
    int maxNumMeteringAreas;
    String h264Path;
    volatile List<Camera.Area> meteringAreas = Collections.emptyList();
    /** The liveness outcome: uploadId and the data to upload, ready once uploadReady. */
    volatile boolean uploadReady;
    volatile String uploadId;
    DataPack uploadPack;
    /** A native-process error: code, text for the user and type. */
    String errorCode;
    String errorTip;
    String errorType;
    /** The compare's answer. */
    String faceCode;
    String faceMsg;
    String retry;
    String sign;
    String liveRate;
    String similarity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cacheDir = getActivity().getCacheDir();
        com.webank.mbank.wecamera.e.b_2.a(new CameraLoggerAdapter(this));
        previewThread = new YTPreviewHandlerThread(new CameraParameterListener(this), new UploadListener(this));
        previewThread.start();
        frameDispatcher = new PreviewFrameDispatcher(this);
        weCamera = new WeCamera(getActivity(), Camera.CameraInfo.CAMERA_FACING_FRONT, new CameraOpenedListener(this),
                new CameraErrorListener(this), frameDispatcher,
                Arrays.asList(new PreviewFormatConfigurator(this), new FocusAreaConfigurator(this)));
    }

    @Override
    public void initViews() {
        addContent(R.layout.wbcf_face_camera_layout);
        previewContainer = findView(R.id.wbcf_preview_container);
        previewView = findView(R.id.wbcf_preview_view);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (statusController.getStatus() == FaceVerifyStatus.Status.PREVIEW) {
            weCamera.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        weCamera.stop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        previewThread.quit();
        frameDispatcher.shutdown();
    }

    /** No view of this screen takes clicks. */
    @Override
    public void onClick(View v) {
    }

    /** Reports a camera error: code -1 (camera failure) or -2 (no permission) and its message. */
    static void handleCameraError(FaceCameraFragment fragment, int code, String msg) {
        fragment.cameraStatus.setCode(code);
        fragment.cameraStatus.setMsg(msg);
        fragment.onCameraStatus(fragment.cameraStatus);
    }

    /** Code 0 starts looking for the face; any other code ends the verification. */
    void onCameraStatus(CameraStatus status) {
        WLogger.d(TAG, "camera status " + status.code + ":" + status.msg);
        if (status.code == 0) {
            statusController.setStatus(FaceVerifyStatus.Status.FINDFACE);
            return;
        }
        errorCode = status.code == -2 ? "41003" : "41002";
        errorTip = status.code == -2 ? "无相机权限" : "打开相机失败";
        errorType = status.msg;
        callBackVerify("WBFaceErrorDomainNativeProcess");
    }

    /** Records what the camera supports. */
    static void configCameraParameters(FaceCameraFragment fragment, Camera.Parameters parameters) {
        fragment.maxNumMeteringAreas = parameters.getMaxNumMeteringAreas();
    }

    /** Turns the front camera's preview upright for the screen's rotation. */
    static void applyCameraOrientation(FaceCameraFragment fragment, Camera camera, int orientation) {
        int rotation = fragment.getActivity().getWindowManager().getDefaultDisplay().getRotation();
        int degrees = rotation == Surface.ROTATION_90 ? 90 : rotation == Surface.ROTATION_180 ? 180
                : rotation == Surface.ROTATION_270 ? 270 : 0;
        camera.setDisplayOrientation((360 - (orientation + degrees) % 360) % 360);
    }

    /** The camera is open: size the preview and start recording. */
    void onCameraReady() {
        if (FaceVerifyConfig.getInstance().useMediaCodec()) {
            WeMediaManager.getInstance().start(getActivity());
        }
        ThreadOperate.runOnUiThread(new PreviewStartTask(this));
    }

    int getFaceBeautyWidth() {
        return previewSizeHolder.width;
    }

    int getFaceBeautyHeight() {
        return previewHeight;
    }

    /** The liveness thread found the face at rect (camera-area coordinates): meter on it. */
    void setArea(Rect rect) {
        if (statusController.getStatus() == FaceVerifyStatus.Status.FINDFACE) {
            statusController.setStatus(FaceVerifyStatus.Status.LIVE);
        }
        meteringAreas = Collections.singletonList(new Camera.Area(rect, 1000));
        if (maxNumMeteringAreas > 0) {
            ThreadOperate.runOnUiThread(() -> weCamera.a(new MeteringAreaConfigurator(this)));
        }
    }

    @Override
    public void onStatusChanged(FaceVerifyStatus.Status status) {
        WLogger.d(TAG, "status " + status);
        switch (status) {
            case FINDFACE:
                pictureInfo.picPath = null;
                previewThread.reset();
                break;
            case LIVE:
                // Reflection needs a fixed exposure and white balance while the screen light is
                // measured on the face.
                ThreadOperate.runOnUiThread(() -> {
                    weCamera.a(new ExposureInitializer(this));
                    weCamera.a(new WhiteBalanceLockConfigurator(this));
                });
                break;
            case UPLOAD:
                uploadPack = previewThread.getDataPack();
                ThreadOperate.runOnUiThread(this::startUpload);
                break;
            default:
                break;
        }
    }

    /** Whether the liveness data is ready and still waits for its upload. */
    boolean checkUploadReady() {
        return uploadReady && statusController.getStatus() == FaceVerifyStatus.Status.LIVE;
    }

    /** Ends the capture: stops recording, restores exposure and shows the best photo. */
    void finishPreview() {
        if (FaceVerifyConfig.getInstance().useMediaCodec()) {
            WeMediaManager.getInstance().stop(true);
        }
        ThreadOperate.runOnUiThread(() -> weCamera.a(new ExposureRestorer(this)));
        Bitmap bitmap = YoutuFaceReflect.getInstance().FRGetBestImg();
        if (bitmap != null) {
            ThreadOperate.runOnUiThread(new BlurImageTask(this, bitmap));
        }
    }

    /** Clears the capture's state: the upload flag and the face metering. */
    void resetCapture() {
        uploadReady = false;
        meteringAreas = Collections.emptyList();
    }

    /** Uploads the liveness data and the best photo for the reflect-mode compare. */
    void startUpload() {
        progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.wbcf_uploading));
        String userImage = pictureInfo.base64 == null ? "" : pictureInfo.base64;
        GetFaceCompareResultReflectMode.requestExec(uploadId, userImage, uploadPack, new ReflectUploadCallback(this, userImage));
    }

    /** Reports the native-process error errorCode, errorTip, errorType under domain. */
    void callBackVerify(String domain) {
        finishVerify(failure(domain, errorCode, errorTip, errorType));
    }

    /** Reports the compare's faceCode and faceMsg as a failure under domain. */
    static void reportFaceError(FaceCameraFragment fragment, String domain) {
        fragment.finishVerify(fragment.failure(domain, fragment.faceCode, fragment.faceMsg, fragment.faceMsg));
    }

    /** Reports success with the compare's sign and scores and the uploaded user image. */
    static void onVerifySuccess(FaceCameraFragment fragment, String userImage) {
        WbFaceVerifyResult result = new WbFaceVerifyResult();
        result.setIsSuccess(true);
        result.setOrderNo(WbCloudFaceVerifySdk.getInstance().getOrderNo());
        result.setSign(fragment.sign);
        result.setLiveRate(fragment.liveRate);
        result.setSimilarity(fragment.similarity);
        result.setUserImageString(userImage);
        fragment.finishVerify(result);
    }

    private WbFaceVerifyResult failure(String domain, String code, String desc, String reason) {
        WbFaceVerifyResult result = new WbFaceVerifyResult();
        result.setIsSuccess(false);
        result.setOrderNo(WbCloudFaceVerifySdk.getInstance().getOrderNo());
        result.setSign(sign);
        result.setError(new WbFaceError(domain, code, desc, reason));
        return result;
    }

    /** Hands result to the SDK's listener once and closes the screen. */
    private void finishVerify(WbFaceVerifyResult result) {
        if (statusController.getStatus() == FaceVerifyStatus.Status.FINISHED) {
            return;
        }
        statusController.setStatus(FaceVerifyStatus.Status.FINISHED);
        WbCloudFaceVerifySdk.getInstance().setIsFinishedVerify(true);
        WbCloudFaceVeirfyResultListener listener = WbCloudFaceVerifySdk.getInstance().getWbFaceVerifyResultListener();
        if (listener != null) {
            listener.onFinish(result);
        }
        if (getActivity() != null) {
            getActivity().finish();
        }
    }
}
