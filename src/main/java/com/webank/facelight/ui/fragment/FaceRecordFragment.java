package com.webank.facelight.ui.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.youtuface.DataPack;
import com.tencent.youtuface.YoutuFaceReflect;
import com.webank.facelight.R;
import com.webank.facelight.Request.GetFaceActiveCompareType;
import com.webank.facelight.Request.GetFaceCompareResultMidMode;
import com.webank.facelight.config.FaceVerifyConfig;
import com.webank.facelight.contants.WbFaceError;
import com.webank.facelight.contants.WbFaceVerifyResult;
import com.webank.facelight.listerners.WbCloudFaceVeirfyResultListener;
import com.webank.facelight.tools.FaceCountDownTimer;
import com.webank.facelight.tools.WbCloudFaceVerifySdk;
import com.webank.facelight.ui.FaceVerifyStatus;
import com.webank.facelight.ui.component.HeadBorderView;
import com.webank.facelight.ui.component.PreviewView;
import com.webank.facelight.ui.component.TipDialog;
import com.webank.mbank.wecamera.WeCamera;
import com.webank.normal.thread.ThreadOperate;
import com.webank.normal.tools.WLogger;
import com.webank.record.WeMediaManager;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The action-mode verification screen: on start it opens the front camera and looks for the face;
 * once found it prompts the server's actions one after another (each with its voice prompt) while
 * recording, then uploads the face data for the mid-mode compare. A failed compare that allows a
 * retry runs the actions once more; losing the face goes back to looking for it.
 */
public class FaceRecordFragment extends WbBaseFragment implements FaceVerifyStatus.StatusListener {
    static final String TAG = "FaceRecordFragment";
    /** How long each action runs, and how often its voice prompt plays meanwhile. */
    static final long ACTION_MS = 1500;
    static final long VOICE_MS = 1000;
    /** The wait after the actions before the upload. */
    static final long UPLOAD_DELAY_MS = 300;
    /** Frames in a row without a face that send the flow back to FINDFACE. */
    static final int NO_FACE_FRAMES = 5;

    final FaceVerifyStatus statusController = new FaceVerifyStatus(this);
    final FaceVerifyConfig faceSettings = FaceVerifyConfig.getInstance();
    final WbCloudFaceVerifySdk verifyParams = WbCloudFaceVerifySdk.getInstance();
    /** The last compare failure: faceCode, faceMsg and isRetry. */
    final Bundle resultBundle = new Bundle();
    final NoFaceListener noFaceListener = new NoFaceListener(this);
    private final ExecutorService detector = Executors.newSingleThreadExecutor();
    /** The running timers; generation counts the resets, so a stale timer starts no other. */
    private final List<FaceCountDownTimer> timers = new ArrayList<>();
    private int generation;
    Context appContext;
    WeCamera cameraManager;
    PreviewView previewView;
    HeadBorderView borderView;
    ProgressBar progressView;
    TextView promptText;
    TextView subtitleText;
    TextView tipTextView;
    TextView customerTipTextView;
    Button startButton;
    TipDialog loadingDialog;
    /** The face data of the frames since the actions began. */
    DataPack livePack = new DataPack();
    volatile int noFaceFrames;
    /** The compare's answer. */
    String resultCode;
    String resultMsg;
    String retryFlag;
    String sign;
    String liveRate;
    String similarity;
    /** Whether the one retry was used. */
    boolean retried;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getActivity().getApplicationContext();
        cameraManager = new WeCamera(getActivity(), Camera.CameraInfo.CAMERA_FACING_FRONT, new com.webank.mbank.wecamera.a_2() {
        }, exception -> handleVerifyError(resolveString(R.string.wbcf_open_camera_fail), exception.c(),
                "WBFaceErrorDomainNativeProcess", exception.a() == com.webank.mbank.wecamera.b.d_2.NO_PERMISSION ? "41003" : "41002",
                exception.c()), frame -> detector.execute(() -> detect(frame.a(), frame.b().a, frame.b().b)),
                Collections.emptyList());
        GetFaceActiveCompareType.requestExec(new CompareTypeCallback(this));
    }

    @Override
    public void initViews() {
        addContent(R.layout.wbcf_face_record_layout);
        previewView = findView(R.id.wbcf_preview_view);
        borderView = findView(R.id.wbcf_border_view);
        progressView = findView(R.id.wbcf_progress);
        promptText = findView(R.id.wbcf_prompt);
        subtitleText = findView(R.id.wbcf_subtitle);
        tipTextView = findView(R.id.wbcf_tip);
        customerTipTextView = findView(R.id.wbcf_customer_tip);
        startButton = findView(R.id.wbcf_start_button);
        startButton.setOnClickListener(new StartVerifyClickListener(this));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new BackKeyListener(this));
    }

    @Override
    public void onPause() {
        super.onPause();
        cameraManager.stop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelTimers();
        detector.shutdown();
    }

    /** No view of this screen takes clicks through the fragment. */
    @Override
    public void onClick(View v) {
    }

    /** Sizes the preview to the camera's preview size in config. */
    void adpaterCameraSize(com.webank.mbank.wecamera.a.a.a_2 config) {
        previewView.setPreviewSize(config.a().c(), config.a().b());
    }

    /** On the detector thread: records the frame, finds the face, follows its loss. */
    private void detect(byte[] data, int width, int height) {
        WeMediaManager.getInstance().onPreviewFrame(data, width, height);
        FaceVerifyStatus.Status status = statusController.getStatus();
        if (status != FaceVerifyStatus.Status.FINDFACE && status != FaceVerifyStatus.Status.LIVE) {
            return;
        }
        Rect face = YoutuFaceReflect.getInstance().FRDetectFace(data, width, height);
        if (face == null) {
            if (status == FaceVerifyStatus.Status.LIVE) {
                noFaceFrames++;
                if (noFaceFrames == 1) {
                    ThreadOperate.runOnUiThread(new TextColorRunnable(this, resolveColor(R.color.wbcf_warning_text)));
                } else if (noFaceFrames == NO_FACE_FRAMES) {
                    noFaceListener.onDetectNoFaceInFaceLive();
                }
            }
            return;
        }
        if (noFaceFrames > 0) {
            noFaceFrames = 0;
            ThreadOperate.runOnUiThread(new TextColorRunnable(this, resolveColor(textColor())));
        }
        if (status == FaceVerifyStatus.Status.FINDFACE) {
            ThreadOperate.runOnUiThread(() -> {
                if (statusController.getStatus() == FaceVerifyStatus.Status.FINDFACE) {
                    statusController.setStatus(FaceVerifyStatus.Status.LIVE);
                }
            });
            return;
        }
        synchronized (this) {
            livePack.frameWidth = width;
            livePack.frameHeight = height;
            livePack.faceBrightness.add(YoutuFaceReflect.getInstance().FRGetFaceBrightness());
            livePack.faceBoxes.add(new int[] {face.left, face.top, face.right, face.bottom});
        }
    }

    @Override
    public void onStatusChanged(FaceVerifyStatus.Status status) {
        WLogger.d(TAG, "status " + status);
        if (status == FaceVerifyStatus.Status.FINDFACE) {
            promptText.setText(R.string.wbcf_find_face);
            promptText.setTextColor(resolveColor(textColor()));
        } else if (status == FaceVerifyStatus.Status.LIVE) {
            startActions();
        } else if (status == FaceVerifyStatus.Status.FINISHED) {
            cancelTimers();
        }
    }

    /** The prompt's colour for the colour mode: black text on "white", else white. */
    private int textColor() {
        return faceSettings.getColorMode().equals("white") ? R.color.wbcf_black_text : R.color.wbcf_white;
    }

    /** Runs the actions one after another while recording, then the upload. */
    private void startActions() {
        String types = faceSettings.getActivityTypes() == null ? "" : faceSettings.getActivityTypes();
        String[] actions = types.isEmpty() ? new String[0] : types.split(",");
        long total = actions.length * ACTION_MS;
        if (faceSettings.useMediaCodec()) {
            WeMediaManager.getInstance().start(appContext);
        }
        int started = generation;
        addTimer(started, new RecordCountdownTimer(this, total, ACTION_MS));
        addTimer(started, new FaceCountDownTimer(total, ACTION_MS) {
            private int index;

            @Override
            public void onTick(long millisUntilFinished) {
                if (index < actions.length) {
                    String action = actions[index++];
                    addTimer(started, "1".equals(action) ? new BlinkCountDownTimer(FaceRecordFragment.this, ACTION_MS, VOICE_MS)
                            : "2".equals(action) ? new OpenMouthCountDownTimer(FaceRecordFragment.this, ACTION_MS, VOICE_MS)
                            : new ShakeHeadCountDownTimer(FaceRecordFragment.this, ACTION_MS, VOICE_MS));
                    int tip = "1".equals(action) ? R.string.wbcf_blink_tip : "2".equals(action) ? R.string.wbcf_open_mouth_tip
                            : R.string.wbcf_shake_head_tip;
                    ThreadOperate.runOnUiThread(new SetTextRunnable(FaceRecordFragment.this, resolveString(tip)));
                    ThreadOperate.runOnUiThread(new ProgressRunnable(FaceRecordFragment.this, index * 100 / actions.length));
                }
            }

            @Override
            public void onFinish() {
            }
        });
        addTimer(started, new UploadCountDownTimer(this, total + UPLOAD_DELAY_MS, total + UPLOAD_DELAY_MS));
    }

    /** Starts timer unless the flow was reset since generation started. */
    private void addTimer(int started, FaceCountDownTimer timer) {
        synchronized (timers) {
            if (started == generation) {
                timers.add(timer);
                timer.start();
            }
        }
    }

    private void cancelTimers() {
        synchronized (timers) {
            generation++;
            for (FaceCountDownTimer timer : timers) {
                timer.cancel();
            }
            timers.clear();
        }
    }

    /** Stops the actions and the recording and clears their data, for a fresh FINDFACE. */
    void resetVerifyState() {
        cancelTimers();
        WeMediaManager.getInstance().stop(false);
        synchronized (this) {
            livePack = new DataPack();
        }
        YoutuFaceReflect.getInstance().FRRelease();
        noFaceFrames = 0;
        progressView.setProgress(0);
        subtitleText.setText("");
        borderView.setBorderColor(resolveColor(R.color.wbcf_initial_border));
    }

    /** Plays the raw sound voiceRes once. */
    void playVoice(int voiceRes) {
        WLogger.d(TAG, "play voice " + appContext.getResources().getResourceEntryName(voiceRes));
        MediaPlayer player = MediaPlayer.create(appContext, voiceRes);
        if (player != null) {
            player.setOnCompletionListener(MediaPlayer::release);
            player.start();
        }
    }

    String resolveString(int id) {
        return appContext.getString(id);
    }

    int resolveColor(int id) {
        return appContext.getColor(id);
    }

    /** Uploads the actions' face data and the best face image for the mid-mode compare. */
    void startUpload() {
        if (statusController.getStatus() != FaceVerifyStatus.Status.LIVE) {
            return;
        }
        statusController.setStatus(FaceVerifyStatus.Status.UPLOAD);
        loadingDialog = new TipDialog(getActivity(), resolveString(R.string.wbcf_verify), resolveString(R.string.wbcf_uploading));
        loadingDialog.show();
        DataPack pack;
        synchronized (this) {
            pack = livePack;
        }
        String userImage = "";
        Bitmap best = YoutuFaceReflect.getInstance().FRGetBestImg();
        if (best != null) {
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            best.compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
            userImage = Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP);
        }
        String videoPath = WeMediaManager.getInstance().getH264Path();
        if (retried) {
            GetFaceCompareResultMidMode.requestExec(faceSettings.getActivityTypes(), userImage, pack,
                    new RetryCompareResultCallback(this, videoPath));
        } else {
            GetFaceCompareResultMidMode.requestExec(faceSettings.getActivityTypes(), userImage, pack,
                    new CompareResultCallback(this, videoPath));
        }
    }

    /** The compare passed: reports success; the live video stays at videoPath. */
    void getLiveVideo(String videoPath) {
        WLogger.i(TAG, "live video at " + videoPath);
        WbFaceVerifyResult result = new WbFaceVerifyResult();
        result.setIsSuccess(true);
        result.setOrderNo(verifyParams.getOrderNo());
        result.setSign(sign);
        result.setLiveRate(liveRate);
        result.setSimilarity(similarity);
        report(result);
    }

    /**
     * The compare failed: with retry allowed ("1") and not used yet, the actions run again;
     * otherwise resultCode and resultMsg are reported under domain.
     */
    void callBackCompareResult(String domain) {
        if ("1".equals(retryFlag) && !retried) {
            WLogger.i(TAG, "compare failed, retry: " + resultCode + " " + resultMsg);
            retried = true;
            resetVerifyState();
            statusController.setStatus(FaceVerifyStatus.Status.FINDFACE);
            return;
        }
        report(failure(domain, resultCode, resultMsg, resultMsg));
    }

    /** Shows title and reports the error code under domain, msg for the user and desc as reason. */
    void handleVerifyError(String title, String msg, String domain, String code, String desc) {
        WLogger.w(TAG, title + ": " + msg);
        tipTextView.setText(title);
        report(failure(domain, code, msg, desc));
    }

    /** Asks whether to leave; confirming reports the cancel, for reason. */
    void exitCompareProcess(String reason) {
        loadingDialog = new TipDialog(getActivity(), resolveString(R.string.wbcf_exit_title), resolveString(R.string.wbcf_exit_message))
                .setOnDialogClickListener(new ExitDialogListener(this, reason));
        loadingDialog.show();
    }

    private WbFaceVerifyResult failure(String domain, String code, String desc, String reason) {
        WbFaceVerifyResult result = new WbFaceVerifyResult();
        result.setIsSuccess(false);
        result.setOrderNo(verifyParams.getOrderNo());
        result.setError(new WbFaceError(domain, code, desc, reason));
        return result;
    }

    /** Hands result to the SDK's listener once and closes the screen. */
    private void report(WbFaceVerifyResult result) {
        if (statusController.getStatus() == FaceVerifyStatus.Status.FINISHED) {
            return;
        }
        statusController.setStatus(FaceVerifyStatus.Status.FINISHED);
        verifyParams.setIsFinishedVerify(true);
        WbCloudFaceVeirfyResultListener listener = verifyParams.getWbFaceVerifyResultListener();
        if (listener != null) {
            listener.onFinish(result);
        }
        if (getActivity() != null) {
            getActivity().finish();
        }
    }
}
