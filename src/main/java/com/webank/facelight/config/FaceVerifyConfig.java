package com.webank.facelight.config;

/**
 * The verification's device settings: the camera facing and orientation found when the camera
 * opened, the device's rotation tag, and whether preview frames are recorded and beautified.
 */
public class FaceVerifyConfig {
    private static final FaceVerifyConfig INSTANCE = new FaceVerifyConfig();
    private int cameraFacing;
    private int curCameraFacing;
    private int cameraOrientation;
    /** Rotation tag of the device: 7 for devices whose front camera is mounted at 90 degrees. */
    private int tag;
    private boolean useMediaCodec = true;
    private boolean enableFaceBeauty;
    /** The screens' colours: "white" (dark text) or "black" (white text). */
    private String colorMode = "black";
    /** The customer's tip shown while uploading. */
    private String customerTipsUpload = "";
    /** The action liveness types of this verification, e.g. "1,3": 1 blink, 2 open mouth, 3 shake head. */
    private String activityTypes;

    public static FaceVerifyConfig getInstance() {
        return INSTANCE;
    }

    public void setCameraFacing(int cameraFacing) {
        this.cameraFacing = cameraFacing;
    }

    public void setCurCameraFacing(int curCameraFacing) {
        this.curCameraFacing = curCameraFacing;
    }

    public void setCameraOrientation(int cameraOrientation) {
        this.cameraOrientation = cameraOrientation;
    }

    public int getTag() {
        return tag;
    }

    /** Whether preview frames are recorded through WeMediaManager. */
    public boolean useMediaCodec() {
        return useMediaCodec;
    }

    public boolean isEnableFaceBeauty() {
        return enableFaceBeauty;
    }

    public String getColorMode() {
        return colorMode;
    }

    public String getCustomerTipsUpload() {
        return customerTipsUpload;
    }

    public void setActivityTypes(String activityTypes) {
        this.activityTypes = activityTypes;
    }

    public String getActivityTypes() {
        return activityTypes;
    }
}
