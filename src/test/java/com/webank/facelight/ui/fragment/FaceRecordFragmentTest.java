/*
 * Runs the action-mode flow through WbCloudFaceVerifySdk. initSdk gets Mode.ACT input and the
 * server refuses the login; a session is then opened and startWbFaceVeirifySdk launches the
 * screen, and each final result goes to results. setUp gives each test a fresh server, clears
 * configured activity types, grants the camera, registers a front camera, and gives every media
 * source a 150 ms duration. Tests feed synthetic frames until a condition holds, then check
 * success, played voices, the recorded H264 file, status changes, the back-key dialog, and the
 * error codes when the active-type request fails.
 */
package com.webank.facelight.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.KeyEvent;

import com.security.example.DartDriver;
import com.sun.net.httpserver.HttpServer;
import com.webank.facelight.R;
import com.webank.facelight.Request.Param;
import com.webank.facelight.config.FaceVerifyConfig;
import com.webank.facelight.contants.WbFaceError;
import com.webank.facelight.contants.WbFaceVerifyResult;
import com.webank.facelight.listerners.WbCloudFaceVeirfyLoginListner;
import com.webank.facelight.server.FaceServer;
import com.webank.facelight.tools.WbCloudFaceVerifySdk;
import com.webank.facelight.ui.FaceVerifyStatus;
import com.webank.record.WeMediaManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.IntUnaryOperator;

/** The action-mode flow, started from the SDK with Mode.ACT, to the result listener. */
@RunWith(RobolectricTestRunner.class)
public class FaceRecordFragmentTest {
    private final List<WbFaceVerifyResult> results = new ArrayList<>();
    private FaceServer server;
    private DartDriver dart;

    @Before
    public void setUp() throws Exception {
        ShadowLog.clear();
        server = FaceServer.start(0);
        System.setProperty("facelight.server", server.address());
        // Clearing the types means each test starts with none configured, so start() must wait for
        // them to be loaded.
        FaceVerifyConfig.getInstance().setActivityTypes(null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, info);
        // Every media source reports 150 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(150, 0));
        dart = new DartDriver(System.out);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("facelight.server");
    }

    /**
     * Gives the input with Mode.ACT, which the server's login refuses, then opens the screen as
     * after a passed login, with a session of the server; after that the server is serverAfterLogin.
     */
    private FaceRecordFragment launch(String serverAfterLogin) {
        // The login goes to the live server even when an earlier launch in the same test switched
        // the property away.
        System.setProperty("facelight.server", server.address());
        Bundle data = new Bundle();
        data.putSerializable(WbCloudFaceVerifySdk.INPUT_DATA, new WbCloudFaceVerifySdk.InputData("face-1", "order-1",
                "app-1", "1.0.0", "nonce-1", "user-1", "sign-1", FaceVerifyStatus.Mode.ACT, "licence-1"));
        List<WbFaceError> refused = new ArrayList<>();
        WbCloudFaceVerifySdk.getInstance().initSdk(dart.activity, data, new WbCloudFaceVeirfyLoginListner() {
            @Override
            public void onLoginSuccess() {
                // The licence has to be refused so that the screen is opened only through the
                // session path below.
                throw new AssertionError("the licence passed");
            }

            @Override
            public void onLoginFailed(WbFaceError error) {
                refused.add(error);
            }
        });
        // The session is opened only after the refusal arrives.
        assertTrue(dart.waitUntil(() -> !refused.isEmpty(), 10000));
        Param.setCsrfToken(server.openSession("order-1", "face-1", "nonce-1"));
        // Only requests made after login go to serverAfterLogin, which
        // failedActiveTypeRequestReportsItsCode uses to fail the active-type request.
        System.setProperty("facelight.server", serverAfterLogin);
        WbCloudFaceVerifySdk.getInstance().startWbFaceVeirifySdk(dart.activity, results::add);
        return (FaceRecordFragment) dart.launchStarted().getFragmentManager().findFragmentById(R.id.wbcf_fragment_container);
    }

    /** Loads the active types, taps start and waits for the camera. */
    private FaceRecordFragment start() {
        FaceRecordFragment fragment = launch(server.address());
        // Tapping start before the active types arrive would run without them, so it waits for a
        // non-null value.
        assertTrue(dart.waitUntil(() -> fragment.faceSettings.getActivityTypes() != null, 10000));
        fragment.startButton.performClick();
        assertTrue(dart.waitUntil(() -> fragment.cameraManager.getOpened() != null, 5000));
        return fragment;
    }

    /** Sends a frame every 30 ms (a face box of brightness(i), none at 0) until done holds. */
    private boolean sendFramesUntil(FaceRecordFragment fragment, IntUnaryOperator brightness, BooleanSupplier done) {
        Camera camera = fragment.cameraManager.getOpened().a();
        Camera.Size size = camera.getParameters().getPreviewSize();
        // A 20 s deadline bounds the loop; done is checked before each frame and again on return,
        // so a timeout yields false for the caller to assert.
        long end = System.currentTimeMillis() + 20000;
        for (int i = 0; !done.getAsBoolean() && System.currentTimeMillis() < end; i++) {
            // 4:2:0 frame size: luma w*h plus half as much chroma.
            byte[] frame = new byte[size.width * size.height * 3 / 2];
            Arrays.fill(frame, (byte) 40);
            int face = brightness.applyAsInt(i);
            // Brightness 0 skips the central box, giving a frame with no face.
            for (int y = size.height / 4; face > 0 && y < size.height * 3 / 4; y++) {
                Arrays.fill(frame, y * size.width + size.width / 4, y * size.width + size.width * 3 / 4, (byte) face);
            }
            shadowOf(camera).invokePreviewCallback(frame);
            dart.waitFor(30);
        }
        return done.getAsBoolean();
    }

    private boolean logged(String text) {
        // Needs an exact message match under FaceRecordFragment.TAG.
        return ShadowLog.getLogsForTag(FaceRecordFragment.TAG).stream().anyMatch(log -> log.msg.equals(text));
    }

    @Test
    public void actionsWithVoicesRecordingAndUploadPassTheCompare() {
        FaceRecordFragment fragment = start();
        // Brightness cycles 110, 125, 140, 155, 170, which changes enough to pass the compare.
        assertTrue(sendFramesUntil(fragment, i -> 110 + i % 5 * 15, () -> !results.isEmpty()));
        assertTrue(results.get(0).isSuccess());
        // A passing result carries a 40-character sign.
        assertEquals(40, results.get(0).getSign().length());
        for (String action : fragment.faceSettings.getActivityTypes().split(",")) {
            // Action types are comma-separated numbers from 1 to 3 mapped by index action - 1,
            // e.g. "2" maps to "wbcf_open_mouth", and each must have been logged as played.
            assertTrue(logged("play voice " + Arrays.asList("wbcf_blinking", "wbcf_open_mouth", "wbcf_shake_head").get(Integer.parseInt(action) - 1)));
        }
        // A non-empty H264 file shows the recording was written.
        assertTrue(new File(WeMediaManager.getInstance().getH264Path()).length() > 0);
        assertTrue(fragment.getActivity().isFinishing());
    }

    @Test
    public void failingCompareRetriesOnceThenReports() {
        FaceRecordFragment fragment = start();
        // A steady face fails the compare; the first failure only sets retried and reports
        // nothing, and the second failure reports the compare error.
        assertTrue(sendFramesUntil(fragment, i -> 150, () -> fragment.retried));
        assertTrue(results.isEmpty());
        assertTrue(sendFramesUntil(fragment, i -> 150, () -> !results.isEmpty()));
        WbFaceError error = results.get(0).getError();
        assertEquals("WBFaceErrorDomainCompareServer", error.getDomain());
        assertEquals("66660015", error.getCode());
    }

    @Test
    public void lostFaceGoesBackToFindFace() {
        FaceRecordFragment fragment = start();
        assertTrue(sendFramesUntil(fragment, i -> 150, () -> fragment.statusController.getStatus() == FaceVerifyStatus.Status.LIVE));
        // After LIVE is reached, faceless frames must bring the status back to FINDFACE, with the
        // collected brightness cleared and progress reset to 0.
        assertTrue(sendFramesUntil(fragment, i -> 0, () -> fragment.statusController.getStatus() == FaceVerifyStatus.Status.FINDFACE));
        assertTrue(fragment.livePack.faceBrightness.isEmpty());
        assertEquals(0, fragment.progressView.getProgress());
    }

    @Test
    public void backKeyAsksToExitCancelGoesOnConfirmReportsTheCancel() {
        FaceRecordFragment fragment = start();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        // The view must report the back key as handled.
        assertTrue(fragment.getView().dispatchKeyEvent(back));
        // Cancel closes the dialog with no result and leaves the status in FINDFACE.
        fragment.loadingDialog.findViewById(R.id.wbcf_dialog_cancel).performClick();
        assertFalse(fragment.loadingDialog.isShowing());
        assertTrue(results.isEmpty());
        assertEquals(FaceVerifyStatus.Status.FINDFACE, fragment.statusController.getStatus());
        fragment.getView().dispatchKeyEvent(back);
        // Confirm reports the user-cancel error 41000 with its description and finishes the
        // activity.
        fragment.loadingDialog.findViewById(R.id.wbcf_dialog_confirm).performClick();
        assertEquals("41000", results.get(0).getError().getCode());
        assertEquals("用户取消", results.get(0).getError().getDesc());
        assertTrue(fragment.getActivity().isFinishing());
    }

    @Test
    public void failedActiveTypeRequestReportsItsCode() throws Exception {
        ServerSocket closed = new ServerSocket(0);
        // Closing the socket right away leaves a port with no listener, so the active-type request
        // fails to connect and gives network error 31100.
        closed.close();
        launch("http://127.0.0.1:" + closed.getLocalPort());
        assertTrue(dart.waitUntil(() -> !results.isEmpty(), 10000));
        assertEquals("31100", results.get(0).getError().getCode());
        assertEquals("WBFaceErrorDomainGetInfoNetwork", results.get(0).getError().getDomain());

        // A one-element array lets the handler read an answer the test replaces later.
        String[] answer = {"{\"code\":\"0\",\"msg\":\"ok\"}"};
        HttpServer noResult = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path is answered 200 with the current answer body.
        noResult.createContext("/", exchange -> {
            byte[] body = answer[0].getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        noResult.start();
        results.clear();
        dart.launched = null;
        launch("http://127.0.0.1:" + noResult.getAddress().getPort());
        assertTrue(dart.waitUntil(() -> !results.isEmpty(), 10000));
        // Code "0" with no result field gives 31200.
        assertEquals("31200", results.get(0).getError().getCode());

        // A body with no code at all gives the server error domain instead.
        answer[0] = "{\"msg\":\"no code\"}";
        results.clear();
        dart.launched = null;
        launch("http://127.0.0.1:" + noResult.getAddress().getPort());
        assertTrue(dart.waitUntil(() -> !results.isEmpty(), 10000));
        noResult.stop(0);
        assertEquals("WBFaceErrorDomainGetInfoServer", results.get(0).getError().getDomain());
    }
}
