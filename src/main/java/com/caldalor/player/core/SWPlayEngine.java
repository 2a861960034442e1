/*
 * Runs one remote-play session: startPlay parses the session JSON, starts an RTMP connector from
 * PlayerFactory and starts a NativePlayer, and media from either source arrives at
 * onVideoDataReceived and onAudioDataReceived. Video goes to a VideoRenderer that exists only
 * after the fragment reports its surface ready, and audio goes to a lazily built AAC AudioPlayer.
 * The playing flag is set only when the native start succeeds, and it gates the touch, key, data,
 * message and encoder-setting calls. Native errors go through onPlayError and RTMP disconnects
 * through onResult, each with its own retry counter. Most listener callbacks are posted to the
 * main looper, and stopPlay clears whatever is still pending there.
 */
package com.caldalor.player.core;

import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.caldalor.player.core.render.RenderStats;
import com.caldalor.player.core.render.VideoRenderer;
import com.caldalor.player.core.render.VideoRendererFactory;

import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * One object plays four callback roles: native-player listener, fragment frame listener, key
 * handler and RTMP player listener. Because of this, the fields below are shared across all of
 * those callbacks.
 */
public final class SWPlayEngine implements IPlayEngine,
        NativePlayer.NativePlayerListener,
        PlayFragment.FrameListener,
        KeyEventHandler,
        BasePlayer.PlayerListener {

    static {
        try {
            // Runs once, when the class loads; a failure is printed and swallowed, so the class
            // still loads.
            NativePlayer.initPlayer();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private static final SWLog LOG = SWLog.getLogger("SWPlayEngine");
    /**
     * Read once, at class load; it gates the per-update debug logs in onUpdateAVDetail and
     * onRemoteMessage.
     */
    static final boolean DEBUG_LOG = Log.isLoggable("PLAYSDK-DEBUG", Log.DEBUG);

    /**
     * Formats every time field written into the statistic, to millisecond precision.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA);

    /**
     * Listener posts, delayed restarts and RTMP reconnects all run through this handler, which is
     * why stopPlay can cancel them all with one call.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private PlayFragment fragment;

    private NativePlayer nativePlayer;

    private boolean playing;

    /**
     * Set true on the first drawn frame and reset only in the constructor, so each later
     * onFirstFrameDrew call is treated as a reconnect success.
     */
    private boolean firstFrameDrawn;
    /**
     * Ensures onPlayReady and the first-frame-received time fire only once per engine.
     */
    private boolean firstVideoReceived = false;
    private boolean portrait = true;
    private boolean videoFlipped = false;
    /**
     * While false, audio is dropped and orientation changes are stored but not applied.
     */
    private boolean enablePlay = true;
    /**
     * True from start until the playDelaySeconds wait finishes; audio frames are dropped during
     * that time.
     */
    private boolean delayingStart = false;

    /**
     * Taken from the padList key playDelayTime; optInt gives 0 when the key is absent.
     */
    private int playDelaySeconds = 0;

    private int retryCount;

    private String packageName;
    private String padListJson;
    private SWPlayProperty playProperty;

    private VideoRenderer videoPlayer;

    /**
     * The decode.video object from the padList, which may be null; it is handed to the renderer
     * once, through videoConfigSent.
     */
    private JSONObject videoDecodeConfig;
    private boolean videoConfigSent;

    /**
     * Built on the first accepted audio frame; stopAudioPlayer clears it under audioLock.
     */
    private AudioPlayer audioPlayer = null;

    /**
     * The initial size is 720x1280. The same Point is passed to the fragment and is changed in
     * place by onUpdateVideoSize.
     */
    private final Point videoSize = new Point(720, 1280);

    private PlayCallback.PlayListener playListener;
    private PlayCallback.PlayPropertyChangedListener propertyListener;
    private PlayCallback.PlayRealTimeListener realTimeListener;

    /**
     * Replaced on each start while statistics are enabled; when they are disabled, it keeps
     * whatever an earlier start left, which may be null.
     */
    private volatile PlayStatisticV2 statistic;
    /**
     * Stays -1 until onCapTypeChanged; it is passed to every applyOrientation call.
     */
    private int captureType = -1;
    private boolean statisticEnabled = true;
    /**
     * onKeyDown and onKeyUp forward keys only while this is true, and it starts false.
     */
    private boolean keyEventEnabled = false;

    private final PlaybackCallback touchListener = new PlaybackCallback() {

        @Override
        public void onTouch(int action, int count, int[] xs, int[] ys, float[] pressures) {
            if (!playing || nativePlayer == null) {
                return;
            }

            nativePlayer.sendTouchEvent(action, count, xs, ys, pressures);
        }
    };

    private BasePlayer rtmpConnector;
    private String sessionId;
    /**
     * Counts RTMP reconnect attempts in onResult; onPrepared sets it back to 0.
     */
    private long rtmpRetryCount;

    private final Object audioLock = new Object();

    /**
     * 使用新建的PlayFragment
     */
    public SWPlayEngine() {
        // Builds its own fragment; the overload below does the wiring.
        this(new PlayFragment());
    }

    /**
     * Wires the native listener, then gives the fragment its initial size, the frame listener, the
     * key handler and the touch callback.
     */
    public SWPlayEngine(PlayFragment fragment) {
        if (fragment == null) {
            throw new IllegalStateException("new SWPlayEngine error, PlayFragment is null");
        }
        nativePlayer = new NativePlayer();
        nativePlayer.setListener(this);

        this.fragment = fragment;
        this.fragment.setSize(videoSize);
        this.fragment.setListener(this);
        this.fragment.setPlaybackCallbacks(this, touchListener);

        playing = false;
        firstFrameDrawn = false;
        retryCount = 0;
    }

    @Override
    public boolean startPlay(String packageName, String padListJson, String appActivity, String appData, Map<String, String> extras, SWPlayProperty property) {
        boolean useExtra = false;
        JSONObject jsonObject = new JSONObject();
        try {
            if (!TextUtils.isEmpty(appActivity)) {
                jsonObject.put("activity", appActivity);
                useExtra = true;
            }

            if (!TextUtils.isEmpty(appData)) {
                jsonObject.put("data", appData);
                useExtra = true;
            }

            if (extras != null && !extras.isEmpty()) {
                JSONObject extraJson = new JSONObject(extras);
                jsonObject.put("extras", extraJson);
                useExtra = true;
            }

        } catch (Exception e) {
            LOG.w("parse app data failed " + e.getMessage());
        }

        if (!useExtra) {
            // extra中无数据，调用旧的版本接口
            return startPlay(packageName, padListJson, property);
        }

        return startPlayInternal(packageName, padListJson, jsonObject.toString(), property);
    }

    @Override
    public boolean startPlay(String packageName, String padListJson, SWPlayProperty property) {
        // The path with no extra JSON, which uses the four-argument native start below.
        return startPlayInternal(packageName, padListJson, null, property);
    }

    private boolean startPlayInternal(String packageName, String padListJson, String extra, SWPlayProperty property) {
        // A call while already playing, or with any null argument, returns false and leaves every
        // field untouched.
        if (playing) {
            return false;
        }

        if (padListJson == null || packageName == null || property == null) {
            return false;
        }

        if (statisticEnabled) {
            // The statistic is created before the padList is parsed, so a parse failure below
            // still leaves this fresh statistic in place.
            statistic = new PlayStatisticV2();
            statistic.setStartTime(DATE_FORMAT.format(new Date()));
            statistic.setPlayPackageName(packageName);
            statistic.parseSessionInfo(padListJson);
        }

        this.packageName = packageName;
        this.padListJson = padListJson;
        this.playProperty = property;
        // Each start gets the full five retries.
        this.retryCount = 0;

        try {
            // The padList must be valid JSON; if it is not, start returns false, although the
            // fields above already hold the new values.
            JSONObject jsonObject = new JSONObject(this.padListJson);
            this.sessionId = jsonObject.optString("sessionId");
            this.playDelaySeconds = jsonObject.optInt("playDelayTime");
            // Audio stays blocked from this point until the delayed runnable in onFirstFrameDrew
            // clears the flag.
            this.delayingStart = playDelaySeconds > 0;

            parseDecodeConfig(jsonObject.optJSONObject("decode"));
        } catch (Exception e) {
            LOG.e("sessionId not found in padList");
            return false;
        }

        // The RTMP connector starts before the native player, and either one can deliver media.
        connectRtmp();

        boolean startResult;
        if (TextUtils.isEmpty(extra)) {
            startResult = nativePlayer.start(padListJson, packageName, property);
        } else {
            startResult = nativePlayer.start(padListJson, packageName, extra, property);
        }

        if (startResult) {
            this.playing = true;
        } else if (rtmpConnector != null) {
            // stopPlay leaves the connector alone while not playing, so the one started above
            // stops here.
            rtmpConnector.setListener(null);
            rtmpConnector.pause();
        }

        // hashCode tags the log lines, so the start, stop and restart of one engine can be matched
        // up.
        LOG.df("[%8d] startPlay", hashCode());

        return startResult;
    }

    private void parseDecodeConfig(JSONObject decodeConfigs) {
        // A missing decode object leaves videoDecodeConfig as an earlier start left it.
        if (decodeConfigs == null) {
            LOG.d("decode is null");
            return;
        }

        videoDecodeConfig = decodeConfigs.optJSONObject("video");
    }

    private void releaseResources() {
        try {
            // A renderer failure is only logged, so audio is stopped either way.
            if (videoPlayer != null) videoPlayer.release();
        } catch (Exception e) {
            LOG.w("release failed " + e.getMessage());
        }
        stopAudioPlayer();
    }

    private void stopAudioPlayer() {

        synchronized (audioLock) {
            try {
                if (audioPlayer != null) audioPlayer.stop();
            } catch (Exception e) {
                LOG.w("mAudioPlayer.stop() error happened.", e);
            } finally {
                // The field is cleared even if stop throws, so the next accepted audio frame
                // builds a new player.
                audioPlayer = null;
            }
        }
    }

    @Override
    public void stopPlay() {

        LOG.df("[%8d] stopPlay %b", hashCode(), playing);

        if (fragment != null) {
            fragment.setListener(null);
        }

        releaseResources();

        if (!playing) {
            return;
        }

        playing = false;

        // Runs only if no raised error has already ended the statistic. The renderer's end time is
        // copied first and then replaced by the current time.
        if (statistic != null && statistic.isEndTimeEmpty()) {
            if (videoPlayer != null) {
                RenderStats times = videoPlayer.getStats();
                statistic.setFirstFrameReceivedTime(times.getFirstFrameReceivedTime());
                statistic.setEndTime(times.getEndTime());
                statistic.setFirstFrameDrewTime(times.getFirstFrameDrewTime());
            }

            statistic.setEndTime(DATE_FORMAT.format(new Date()));
        }

        // Cancels pending restarts, RTMP reconnects and listener posts; the restart and reconnect
        // runnables also check playing themselves.
        mainHandler.removeCallbacksAndMessages(null);

        nativePlayer.stop();
        if (rtmpConnector != null) {
            rtmpConnector.setListener(null);
            rtmpConnector.pause();
        }
    }

    @Override
    public int sendData(int dataType, int subType, byte[] payload, int offset, int size, int extra) {
        if (!playing) {
            return -1;
        }

        return nativePlayer.sendData(dataType, subType, payload, offset, size, extra);
    }

    @Override
    public int sendData(int dataType, int subType, ByteBuffer payload, int offset, int size) {

        if (!playing) {
            return -1;
        }

        return nativePlayer.sendData(dataType, subType, payload, offset, size);
    }

    @Override
    public boolean sendPadKey(PadKey padKey) {
        if (padKey == null || !playing) {
            return false;
        }

        int code = padKey.value();
        // Action 1 is key down and 0 is key up, so a full press is sent.
        nativePlayer.sendKeyEvent(1, code);
        nativePlayer.sendKeyEvent(0, code);
        return true;
    }

    @Override
    public PlayFragment getFragment() {
        return fragment;
    }

    @Override
    public void onSurfaceReady() {
        // Tells the listener the UI exists, then builds the renderer on the fragment's surface. If
        // this fails, it is only logged, and video frames are dropped while videoPlayer is null.
        LOG.d("onSurfaceCreated");

        try {

            if (playListener != null) {
                playListener.onPlayUICreated();
            }

            this.videoPlayer = VideoRendererFactory.create(this, null, fragment.getSurface(), null);
            videoPlayer.setRendererFlag(videoFlipped);
            videoPlayer.start();

        } catch (Exception e) {
            LOG.e("videoPlayer init error", e);
        }
    }

    @Override
    public void onPlayError(int status, int errorFrom, int errorCode, String errorMessage) {
        LOG.w(String.format(Locale.getDefault(), "[%8d] " +
                        "onPlayError. status:%d errorFrom:%d errorCode:%d errorMessage:%s",
                hashCode(), status, errorFrom, errorCode, errorMessage));

        // Only errors from sources 0 and 2 are retried, and at most five times in a row.
        // retryCount goes 1 to 5 on successive retries, and the sixth error is raised to the
        // listener. The count goes back to 0 only when a frame is drawn again after a reconnect,
        // or on the next start.
        boolean raisingError = !isRetryableError(errorFrom, errorCode) || retryCount >= 5;

        // A raised error also stamps the statistic's end time and message, but only once per
        // session.
        if (raisingError) {
            if (playListener != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        playListener.onPlayError(status, errorFrom, errorCode, errorMessage);
                    }
                });
            }
            if (statistic != null && statistic.isEndTimeEmpty()) {
                String nowTime = DATE_FORMAT.format(new Date());
                statistic.setPlayEndErrorMsg(nowTime + "  status=" + status +
                        ", errorFrom=" + errorFrom + ", errorCode=" + errorCode + ", errorMessage=" + errorMessage);
                statistic.setEndTime(nowTime);
            }
        } else {
            // The counter is raised on the calling thread, while the posted runnables read the
            // field when they run.
            retryCount++;
            if (retryCount == 1) {
                // 断网短线重连
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        restartPlayer();
                        LOG.d("play reconnect start, retry count = " + retryCount);
                    }
                });

                if (statistic != null) {
                    // Only the first retry of a series records its error text in the statistic.
                    String nowTime = DATE_FORMAT.format(new Date());
                    statistic.setPlayEndReconnectErrorMsg(nowTime + "  status=" + status +
                            ", errorFrom=" + errorFrom + ", errorCode=" + errorCode + ", errorMessage=" + errorMessage);
                }

            } else {
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        restartPlayer();
                        LOG.d("play reconnect start, retry count = " + retryCount);
                    }
                }, 3000);
            }

            if (playListener != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        playListener.onPlayReconnectStart(retryCount, status, errorFrom, errorCode, errorMessage);
                    }
                });
            }
            if (statistic != null) {
                statistic.addPlayReconnectCount();
            }
        }
    }

    private boolean isRetryableError(int errorFrom, int errorCode) {
        // Only the error source decides; errorCode is not consulted.
        return errorFrom == 0 || errorFrom == 2;
    }

    private void restartPlayer() {

        // A stop that happens between the post and the run turns this into a no-op.
        if (!playing) {
            return;
        }

        // Replaces the native player with a fresh instance and starts it with the stored padList,
        // package and property.
        nativePlayer.stop();
        nativePlayer = new NativePlayer();
        nativePlayer.setListener(SWPlayEngine.this);
        nativePlayer.start(padListJson, packageName, playProperty);

        LOG.d(String.format(Locale.getDefault(), "[%8d] " +
                "startPlay (restart)", hashCode()));

        // Clears the fragment's first-frame flag; onFirstFrameDrew's second branch treats a
        // first-frame report after this point as a reconnect success.
        fragment.setFirstFrameDrew(false);
    }

    private MediaFormat createAacFormat() throws Exception {
        // Describes AAC LC stereo audio at 44100 Hz and 64000 bit/s with ADTS headers; csd-0 is a
        // fixed two-byte codec config.
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_AAC);
        format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 2);
        format.setInteger(MediaFormat.KEY_SAMPLE_RATE, 44100);
        format.setInteger(MediaFormat.KEY_BIT_RATE, 64000);
        format.setInteger(MediaFormat.KEY_IS_ADTS, 1);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        byte[] bytes = new byte[]{
                0x12, 0x10
        };
        format.setByteBuffer("csd-0", ByteBuffer.wrap(bytes));
        return format;
    }

    @Override
    public void onAudioDataReceived(byte[] frame) {

        // Audio plays only after the first drawn frame, with play enabled and no start delay
        // pending. Earlier frames are dropped but are still counted below.
        if (enablePlay && firstFrameDrawn && !delayingStart) {
            try {
                if (playing) {
                    if (audioPlayer == null) {
                        // Built lazily on the first accepted frame; a failure is logged and that
                        // frame is lost.
                        audioPlayer = new AudioPlayer(createAacFormat());
                        audioPlayer.initTrack();
                        audioPlayer.start();
                    }
                    audioPlayer.feed(frame);
                }
            } catch (Exception e) {
                LOG.w("onAudioDataReceived error:" + e.getMessage());
            }
        }

        if (statistic != null) {
            statistic.recordAudio(frame.length);
        }
    }

    @Override
    public void enableStatistic(boolean enabled) {
        // Takes effect at the next start, where the statistic is created or not.
        this.statisticEnabled = enabled;
    }

    @Override
    public void setPlayListener(PlayCallback.PlayListener listener) {
        this.playListener = listener;
    }

    @Override
    public void setPlayRealTimeListener(PlayCallback.PlayRealTimeListener listener) {
        this.realTimeListener = listener;
    }

    @Override
    public void setPlayPropertyChangedListener(PlayCallback.PlayPropertyChangedListener listener) {
        this.propertyListener = listener;
    }

    @Override
    public PlayStatisticV2 getStatisticV2() {
        return statistic;
    }

    @Override
    public void onCapTypeChanged(int type) {
        this.captureType = type;
    }

    @Override
    public void onFirstFrameDrew() {
        // The first call handles first-frame timing; any later call means a restart drew again.
        if (!firstFrameDrawn) {
            LOG.d("play onFirstFrameDrew");
            // With no listener and no delay, nothing is posted, and only the flag and the
            // statistic are updated.
            if (playListener != null || playDelaySeconds > 0) {
                // With a delay configured, the listener's first-frame callback and audio output
                // are held back by playDelaySeconds, with or without a listener. For example, 3
                // gives a 3000 ms wait.
                if (playDelaySeconds > 0) {
                    delayingStart = true;
                    LOG.d("play delay start: " + playDelaySeconds);
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LOG.d("play delay finis");
                            // Clearing the flag here is what finally lets audio frames through.
                            delayingStart = false;
                            if (playListener != null) {
                                playListener.onFirstFrameDrew();
                            }

                        }
                    }, playDelaySeconds * 1000L);
                } else {

                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (playListener != null) {
                                playListener.onFirstFrameDrew();
                            }

                        }
                    });
                }
            }
            // Set before any delayed runnable runs, so during a delay it is delayingStart alone
            // that holds audio back.
            firstFrameDrawn = true;
            if (statistic != null) {
                statistic.setFirstFrameDrewTime(DATE_FORMAT.format(new Date()));

            }
        } else {
            LOG.d("play reconnect success, retry count = " + retryCount);
            // A successful redraw gives the next failure series all five retries again.
            retryCount = 0;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (playListener != null) {
                        playListener.onPlayReconnectSuccess();
                    }
                }
            });
            if (statistic != null) {
                statistic.addPlayReconnectSuccessCount();
            }
        }
    }

    @Override
    public void onFrameTexture(SurfaceTexture surfaceTexture) {
        if (videoPlayer != null) {
            videoPlayer.updateTexture(surfaceTexture);
        }
    }

    @Override
    public void onPlayPropertyChanged(String propertyName, final int value1, final int value2) {

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (propertyListener != null) {
                    switch (propertyName) {
                        case "bitrate":
                            propertyListener.onBitrateChanged(value1);
                            break;
                        case "quality":
                            propertyListener.onQualityLevelChanged(value1);
                            break;
                        case "resolution":
                            // A zero width or height skips the size update, but the listener still
                            // gets the values.
                            if (value1 != 0 && value2 != 0) {
                                onUpdateVideoSize(value1, value2);
                            }
                            propertyListener.onResolutionLevelChanged(value1, value2);
                            break;
                        case "maxIdr":
                            propertyListener.onMaxIdrChanged(value1);
                            break;
                        case "fps":
                            propertyListener.onFpsChanged(value1);
                            break;
                        case "encodeType":
                            propertyListener.onEncodeTypeChanged(value1);
                            break;
                        default:
                            break;
                    }
                }
            }
        });
    }

    @Override
    public void onPrepared() {
        // A successful RTMP connect gives the next disconnects ten fresh attempts.
        rtmpRetryCount = 0;
        LOG.d("onPlayConnected");
    }

    @Override
    public void onPlayStateChanged(int state) {

    }

    @Override
    public void onVideoSize(int width, int height) {
        onUpdateVideoSize(width, height);
    }

    @Override
    public void onUpdateVideoSize(int videoWidth, int videoHeight) {
        if (statistic != null) {
            statistic.setVideoResolution(videoWidth + "x" + videoHeight);
        }
        if (videoWidth != videoSize.x || videoHeight != videoSize.y) {
            videoSize.set(videoWidth, videoHeight);
            if (videoPlayer != null) {
                videoPlayer.setVideoSize(videoWidth, videoHeight);
            }

            PlayFragment fragment = getFragment();
            if (fragment != null) {
                fragment.setSize(videoSize);
            }
        }
    }

    @Override
    public void onVideoDataReceived(byte[] frame, int flag) {
        if (videoPlayer == null) {
            return;
        }

        if (!firstVideoReceived) {
            if (playListener != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        playListener.onPlayReady(portrait);
                    }
                });
            }
            firstVideoReceived = true;

            if (statistic != null) {
                statistic.setFirstFrameReceivedTime(DATE_FORMAT.format(new Date()));
            }
        }

        if (videoPlayer.isReady()) {
            if (!videoConfigSent) {
                // Runs once, on the first ready frame, before any frame is fed; the config may be
                // null.
                videoPlayer.configure(videoDecodeConfig);
                videoConfigSent = true;
            }

            videoPlayer.feed(frame, 0, frame.length, flag);
        }

        if (statistic != null) {
            statistic.recordVideoFrame(flag, frame.length);
        }
    }


    @Override
    public void onScreenOrientationChanged(final boolean portrait) {

        LOG.d("onScreenOrientationChanged: portrait " + portrait);
        this.portrait = portrait;

        if (!enablePlay) {
            return;
        }

        mainHandler.post(new Runnable() {
            @Override
            public void run() {

                boolean handled = false;
                try {
                    if (playListener != null) {
                        handled = playListener.onScreenOrientationChanged(portrait);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                fragment.applyOrientation(portrait, captureType, handled);
            }
        });
    }

    @Override
    public void onUpdateAVDetail(int videoBitrate, int audioBitrate, int videoFps, int audioFps) {
        LOG.dfIf(DEBUG_LOG, "video received:%8d %8d", videoBitrate, audioBitrate);

        if (realTimeListener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    realTimeListener.onUpdateAVDetail(videoBitrate, audioBitrate, videoFps, audioFps);
                }
            });
        }
    }

    @Override
    public void onUpdateFrameDelay(final int delay) {
        // The network-side delay plus the renderer's delay, truncated to an int. Before the
        // surface exists there is no renderer, and no renderer delay.
        final int frameDelay = delay + (videoPlayer == null ? 0 : (int) videoPlayer.getFrameDelay());
        if (realTimeListener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    realTimeListener.onUpdateFrameDelay(frameDelay);
                }
            });
        }
        if (statistic != null) {
            statistic.recordFrameDelay(frameDelay);
        }
    }

    @Override
    public void onUpdateNetworkDelay(final int delay) {
        if (realTimeListener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    realTimeListener.onUpdateNetworkDelay(delay);
                    if (videoPlayer != null && videoPlayer.getFrameDelay() != 0) {
                        realTimeListener.onUpdatePlayDetail(1, (int) Math.floor(videoPlayer.getFrameDelay()), 0);
                    }
                }
            });
        }

        if (statistic != null) {
            statistic.recordDelay(delay);
            if (videoPlayer != null && videoPlayer.getFrameDelay() != 0) {
                statistic.recordVideoDecode((int) Math.floor(videoPlayer.getFrameDelay()));
            }

        }
    }

    @Override
    public void onRemoteMessage(int type, String command, int length, final String content) {

        LOG.dfIf(DEBUG_LOG, "onRemoteMessage:%s", content);

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (playListener != null) {
                    playListener.onRemoteMessage(content);
                }
            }
        });
    }

    @Override
    public void setEnablePlay(boolean enablePlay) {
        LOG.d("setEnablePlay:" + enablePlay);
        this.enablePlay = enablePlay;

        if (playing && fragment != null) {
            boolean handled = false;
            try {
                if (playListener != null) {
                    handled = playListener.onScreenOrientationChanged(portrait);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            fragment.applyOrientation(portrait, captureType, handled);
        }
    }

    @Override
    public void setPlayRender(Object render) {

    }

    @Override
    public boolean isEnablePlay() {
        return enablePlay;
    }

    @Override
    public void sendHomeKeyEvent() {
        if (!playing) {
            return;
        }
        nativePlayer.sendKeyEvent(1, PadKey.HOME.value());
        nativePlayer.sendKeyEvent(0, PadKey.HOME.value());
    }

    @Override
    public void sendBackKeyEvent() {
        if (!playing) {
            return;
        }

        nativePlayer.sendKeyEvent(1, PadKey.BACK.value());
        nativePlayer.sendKeyEvent(0, PadKey.BACK.value());
    }

    @Override
    public void sendMenuKeyEvent() {
        if (!playing) {
            return;
        }
        nativePlayer.sendKeyEvent(1, PadKey.MENU.value());
        nativePlayer.sendKeyEvent(0, PadKey.MENU.value());
    }

    @Override
    public int sendMessage(String messageName, String messageContent) {
        if (!playing) {
            return -1;
        }

        LOG.d("sendMessage:" + messageContent);

        return nativePlayer.sendMessage(messageName, messageContent);
    }

    @Override
    public void setResolution(int resolutionLevel) {
        if (!playing) {
            return;
        }
        // Only levels 1 to 4 are sent; other values are ignored without notice.
        if (resolutionLevel > 4 || resolutionLevel < 1) {
            return;
        }

        nativePlayer.setProperty("resolution", resolutionLevel);
    }

    @Override
    public void setBitrate(int bitrate) {
        if (!playing) {
            return;
        }

        // Zero and negative values are ignored.
        if (bitrate <= 0) {
            return;
        }

        nativePlayer.setProperty("bitrate", bitrate);

    }

    @Override
    public void setFps(int fps) {
        if (!playing) {
            return;
        }

        // Zero and negative values are ignored.
        if (fps <= 0) {
            return;
        }

        nativePlayer.setProperty("fps", fps);
    }


    @Override
    public void setGrayMode(boolean isGrayScale) {
        // Stored as the fragment's full-screen flag, and isGrayMode reads it back from there.
        if (fragment != null) {
            fragment.setFullScreen(isGrayScale);
        }
    }

    @Override
    public void setQuality(int qualityLevel) {
        if (!playing) {
            return;
        }

        // Only levels 1 to 4 are sent, the same as for resolution.
        if (qualityLevel > 4 || qualityLevel < 1) {
            return;
        }

        nativePlayer.setProperty("quality", qualityLevel);
    }

    @Override
    public boolean isGrayMode() {
        return fragment != null && fragment.isFullScreen();
    }

    private void connectRtmp() {
        // Detaches and pauses the old connector before replacing it, so it can no longer deliver
        // data to this engine.
        if (rtmpConnector != null) {
            rtmpConnector.setListener(null);
            rtmpConnector.pause();
        }

        // When the factory returns null, no RTMP connector runs.
        rtmpConnector = PlayerFactory.create(padListJson);

        if (rtmpConnector != null) {
            LOG.d("RTMP CONNECT");
            rtmpConnector.setSessionId(sessionId);
            rtmpConnector.setListener(this);
            rtmpConnector.play();
        }
    }

    @Override
    public void onData(int mediaType, byte[] data, int flag) {
        // Media type 1 is audio and 2 is video. For video, flag is passed on as the frame flag.
        switch (mediaType) {
            case 1: {
                onAudioDataReceived(data);
                break;
            }
            case 2: {
                onVideoDataReceived(data, flag);
                break;
            }
            default: {
                // Any other media type is logged and its data dropped.
                LOG.e("????");
                break;
            }
        }
    }

    @Override
    public void onResult(final boolean success, final Exception error) {

        if (!playing) {
            LOG.d("seemly stopped by user");
            return;
        }

        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!playing) {
                    return;
                }

                // Post-increment allows reconnect attempts while the count is 0 to 9, so ten
                // attempts, each 2000 ms after a disconnect. The eleventh disconnect is reported
                // as an error from source 6, which is not retryable and so is raised directly.
                // onPrepared resets the count.
                if (rtmpRetryCount++ < 10) {
                    connectRtmp();
                } else {
                    onPlayError(1, 6, -1,
                            error == null ? null : error.getMessage());
                }
            }
        }, 2000);
    }

    @Override
    public boolean sendKeyEvent(boolean keyDown, int keyCode, KeyEvent event) {
        if (!playing) {
            return false;
        }

        if (keyCode == KeyEvent.KEYCODE_BACK || event == null) {
            return false;
        }

        int code = KeyCodeMapper.map(keyCode);
        int action = keyDown ? 1 : 0;
        return code != -1 && nativePlayer.sendKeyCode(action, code, event.getMetaState());
    }

    @Override
    public void onKeyDown(int keyCode, KeyEvent event) {
        // Forwarded only while keyEventEnabled is true.
        if (keyEventEnabled) {
            sendKeyEvent(true, keyCode, event);
        }
    }

    @Override
    public void onKeyUp(int keyCode, KeyEvent event) {
        if (keyEventEnabled) {
            sendKeyEvent(false, keyCode, event);
        }
    }

    public static boolean hasRTMPSupport() {
        return true;
    }

    public static int versionCode() {
        // A fixed value for the Java side; the native library reports its own version through
        // soVersionCode.
        return 19;
    }

    public static String versionName() {
        return "1.0.32";
    }

    public static int soVersionCode() {
        // Read from the native library.
        return NativePlayer.versionCode();
    }

    public static String soVersionName() {
        return NativePlayer.versionName();
    }
}
