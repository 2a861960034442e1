/*
 * Plays a remote stream through a native player and feeds its audio and video packets into an
 * AudioPlayer and a VideoRenderer that draw on a bound fragment's or player view's surface. Public
 * calls on the caller's thread queue MSG_START and MSG_STOP to a dedicated HandlerThread. There
 * EngineHandler starts and stops the native player and modules, retries after player errors up to
 * the config's limit, and on stop or final failure releases everything and quits its looper, after
 * which queued messages are no longer handled. Listener callbacks pass through CallbackDispatcher,
 * which posts them to the looper of the thread that built the engine. Keys, touches, properties
 * and data go straight to whatever native player is current.
 */
package com.caldalor.player.core;

import android.content.Context;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.caldalor.player.core.model.PlayConfig;
import com.caldalor.player.core.model.PlayError;
import com.caldalor.player.core.render.VideoRenderer;
import com.caldalor.player.core.render.VideoRendererFactory;
import com.caldalor.player.core.view.SWPlayerView;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Each instance owns its own HandlerThread. Once MSG_QUIT has run, that thread's looper is gone,
 * so a new engine from create is needed to play again.
 */
public final class  SWPlayEngine2 extends BasePlayEngine implements KeyEventHandler {

    /**
     * These values must stay distinct across all MSG_ constants, because msgNames maps each value
     * to one field name and handleMessage switches on them.
     */
    static final int MSG_PLAYER_STATE_CHANGED = 3;
    static final int MSG_START = 1;

    static {
        // Native initialization runs once, when the class loads. A Throwable here is only printed,
        // so the class still loads when the native side cannot be set up.
        try {
            NativePlayer.initPlayer();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static int versionCode() {
        return 19;
    }

    public static String versionName() {
        return "1.0.32";
    }

    /**
     * Read from the native library on each call, separately from the fixed Java-side versionCode
     * above.
     */
    public static int soVersionCode() {
        return NativePlayer.versionCode();
    }

    public static String soVersionName() {
        return NativePlayer.versionName();
    }

    private static final int MSG_CREATE_AV = 4;
    /**
     * Declared before the static block below, which reads it together with msgNames and log. Java
     * runs static initializers in text order, so moving these fields after that block would leave
     * them unset when it runs.
     */
    private static final boolean debugEnabled = SWLog.isLoggable(SWPlayEngine2.class.getSimpleName(), Log.DEBUG);
    private static final SWLog log = SWLog.getLogger(SWPlayEngine2.class.getSimpleName());
    private static final int MSG_STOP = 5;
    private static final int MSG_QUIT = 6;
    private static final int MSG_PLAYER_ERROR = 7;
    private static SparseArray<String> msgNames = new SparseArray<>();

    // Message names for debug logging, collected from the MSG_ constants.
    static {
        if (debugEnabled) {
            try {
                final Field[] fields = SWPlayEngine2.class.getDeclaredFields();
                for (Field f : fields) {
                    // getInt(null) reads a static field's value; every MSG_ int field in this
                    // class is static, so each one yields its code.
                    if (f.getType() == int.class && f.getName().startsWith("MSG_")) {
                        msgNames.put(f.getInt(null), f.getName());
                    }
                }
            } catch (Exception e) {
                log.w("init msg error " + e.getMessage());
            }

        }
    }

    private final PlayModuleManager moduleManager;
    /**
     * Posts to the looper of the thread that constructed the engine; CallbackDispatcher uses it
     * for every listener callback.
     */
    private final Handler uiHandler;
    /**
     * Always the main looper, whatever thread built the engine; video size changes are applied to
     * the player view through it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set by stopPlay and stop, cleared by startPlay, and read by the player view's surface
     * callback so a surface that appears after a stop does not create renderers.
     */
    private final AtomicBoolean stopRequested = new AtomicBoolean(false);

    private PacketListener packetListener;
    /**
     * Written only on the engine thread: set in start, cleared in stop and on a retry. Other
     * threads read it into a local first, so one check and one use see the same object.
     */
    private @Nullable
    NativePlayerWrapper nativePlayer;
    private VideoRenderer videoRenderer;
    private AudioPlayer audioPlayer;
    private PlayCallback.PlayPropertyChangedListener propertyChangedListener;
    private PlayCallback.PlayRealTimeListener realTimeListener;
    @Deprecated
    private @Nullable
    PlayFragment fragment;
    private @Nullable
    SWPlayerView playerView;
    /**
     * Never reset here, so onPlayReady is dispatched at most once per engine, even after retries.
     */
    private boolean readyNotified = false;
    public enum PlayState {
        NONE, STARTING, STARTED, STOPPING, STOPPED, RELEASED, ERROR
    }

    /**
     * Written from both the caller's thread (startPlay, stopPlay) and the engine thread;
     * stopPlay's RELEASED check is the only read here.
     */
    private PlayState state = PlayState.NONE;

    private final CallbackDispatcher callbackDispatcher;

    private void setState(PlayState state) {
        log.d("setState: " + this.state + "->" + state);
        this.state = state;
    }

    /**
     * Runs only from MSG_QUIT, just before the engine looper quits, so the modules are released
     * last.
     */
    private void release() {
        log.df("[%x] releaseInternal", hashCode());
        moduleManager.release();
        setState(PlayState.RELEASED);
    }

    public static IPlayEngine create(Context context) {
        return new SWPlayEngine2(context);
    }

    /**
     * Runs on the engine thread. The listener is detached before stop so events from the stopping
     * player are not queued as new errors or state changes. Modules stop before the renderers are
     * destroyed.
     */
    private void stop() {
        log.dfIf(debugEnabled, "[%x] stopInternal", hashCode());
        stopRequested.set(true);
        if (nativePlayer != null) {
            nativePlayer.setListener(null);
            nativePlayer.stop();
            nativePlayer = null;
        }
        moduleManager.stopAll();
        destroy();
        // On MSG_STOP the engine handler moves the state on to STOPPED right after this returns.
        setState(PlayState.STOPPING);
    }

    /**
     * When debug logging is off msgNames stays empty, so this returns the plain number, e.g. "5"
     * for MSG_STOP.
     */
    static String msgString(int what) {
        return msgNames.get(what, String.valueOf(what));
    }

    public SWPlayerView getPlayerView() {
        return playerView;
    }

    @Override
    public PlayFragment getFragment() {
        return fragment;
    }

    @Override
    public boolean isGrayMode() {
        // Reports the fragment's full-screen flag. With only a player view bound, or nothing
        // bound, it returns false.
        if (fragment != null) {
            return fragment.isFullScreen();
        }
        return false;
    }

    @Override
    public int sendData(int type, int subType, byte[] buffer, int offset, int length, int extra) {
        // Returns -1 when no native player is running, e.g. before start or after stop. The field
        // is read once, because the engine thread clears it on a stop or a retry.
        NativePlayerWrapper player = nativePlayer;
        if (player != null) {
            return player.sendData(type, subType, buffer, offset, length, extra);
        }

        return -1;
    }

    /**
     * Same contract as the byte-array overload: -1 when no native player exists.
     */
    @Override
    public int sendData(int type, int subType, ByteBuffer buffer, int offset, int length) {
        NativePlayerWrapper player = nativePlayer;
        if (player != null) {
            return player.sendData(type, subType, buffer, offset, length);
        }
        return -1;
    }

    @Override
    public boolean sendKeyEvent(boolean isDown, int keyCode, KeyEvent event) {
        // The back key is never forwarded, and neither is a key with no event. KeyCodeMapper
        // returns -1 for keys it does not map. The native call gets 1 for down and 0 for up, plus
        // the event's meta state; false means nothing was sent.
        if (keyCode != KeyEvent.KEYCODE_BACK && event != null) {
            int code = KeyCodeMapper.map(keyCode);
            NativePlayerWrapper player = nativePlayer;
            if (code != -1 && player != null) {
                return player.sendKeyCode(isDown ? 1 : 0, code, event.getMetaState());
            }
        }

        return false;
    }

    @Override
    public int sendMessage(String messageName, String json) {
        NativePlayerWrapper player = nativePlayer;
        if (player != null) {
            return player.sendMessage(messageName, json);
        }
        return -1;
    }

    @Override
    public boolean sendPadKey(PadKey padKey) {
        // Sends a press (1) and then a release (0) of the same code. The method returns true even
        // when no native player exists and nothing was sent.
        NativePlayerWrapper player = nativePlayer;
        if (player != null) {
            int keycode = padKey.value();
            player.sendKeyEvent(1, keycode);
            player.sendKeyEvent(0, keycode);
        }
        return true;
    }

    @Override
    public void setBitrate(int bitrate) {
        NativePlayerWrapper player = nativePlayer;
        // This and the other setters store the value as a named native property only while a
        // player exists; a call made before start or during a retry gap is not kept.
        if (player != null) player.setProperty("bitrate", bitrate);
    }

    @Override
    public void setFps(int fps) {
        NativePlayerWrapper player = nativePlayer;
        if (player != null) player.setProperty("fps", fps);
    }

    @Override
    public void setGrayMode(boolean grayMode) {
        if (fragment != null) {
            fragment.setFullScreen(grayMode);
        }
    }

    @Override
    public void setPlayListener(PlayCallback.PlayListener listener) {
        callbackDispatcher.setListener(listener);
    }

    @Override
    public void setPlayPropertyChangedListener(PlayCallback.PlayPropertyChangedListener listener) {
        this.propertyChangedListener = listener;
    }

    @Override
    public void setPlayRealTimeListener(PlayCallback.PlayRealTimeListener listener) {
        this.realTimeListener = listener;
    }

    @Override
    public void setPlayRender(Object view) {
        // Render targets of any other type are ignored, so no renderer is created and no UI
        // callbacks arrive.
        if (view instanceof PlayFragment) {
            bindFragment((PlayFragment) view);
        } else if (view instanceof SWPlayerView) {
            bindPlayerView((SWPlayerView) view);
        }
    }

    @Override
    public void setQuality(int quality) {
        NativePlayerWrapper player = nativePlayer;
        if (player != null) player.setProperty("quality", quality);
    }

    @Override
    public void setResolution(int resolution) {
        NativePlayerWrapper player = nativePlayer;
        if (player != null) player.setProperty("resolution", resolution);
    }

    @Override
    public boolean startPlay(String url, String token, SWPlayProperty property) {
        return startPlay(url, token, null, null, null, property);
    }

    @Override
    public void stopPlay() {
        // stopRequested is set before the RELEASED check, so a surface that becomes ready later
        // still skips renderer creation. After release the engine looper has quit, so MSG_STOP is
        // not queued.
        stopRequested.set(true);
        if (PlayState.RELEASED == state) return;
        setState(PlayState.STOPPING);
        engineHandler.sendEmptyMessage(MSG_STOP);
    }

    /**
     * Shared by the fragment and the player view; touches are dropped while no native player
     * exists.
     */
    private final PlaybackCallback touchListener = new PlaybackCallback() {
        @Override
        public void onTouch(int action, int count, int[] xs, int[] ys, float[] pressures) {
            NativePlayerWrapper player = nativePlayer;
            if (player == null) return;
            player.sendTouchEvent(action, count, xs, ys, pressures);
        }
    };

    private final HandlerThread playThread;
    private final EngineHandler engineHandler;
    private final Looper looper;

    /**
     * The thread is started before its looper is read, so getLooper returns a live looper.
     * Callbacks go to the constructing thread's looper if it has one, otherwise to the main
     * looper.
     */
    SWPlayEngine2(Context context) {
        super(context);
        playThread = new HandlerThread("PlayEngine2");
        playThread.start();
        engineHandler = new EngineHandler(playThread.getLooper());
        // Also handed to the native event dispatcher in start.
        this.looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        uiHandler = new Handler(looper);

        moduleManager = new PlayModuleManager(this);
        callbackDispatcher = new CallbackDispatcher(uiHandler, moduleManager);
    }

    @Override
    public void onKeyUp(int keyCode, KeyEvent event) {
        if (statisticEnabled) sendKeyEvent(false, keyCode, event);
    }

    @Override
    public void onKeyDown(int keyCode, KeyEvent event) {
        if (statisticEnabled) sendKeyEvent(true, keyCode, event);
    }

    @Override
    public boolean startPlay(String url, String key, String activity
            , String data, Map<String, String> extras, SWPlayProperty property) {
        // Only url, key and property go into the config; activity, data and extras are not used by
        // this method.
        PlayConfig config = new PlayConfig.PlayConfigBuilder()
                .setUrl(url).setKey(key).setProperty(property).build();
        log.d("start: " + config);
        // Always returns true. A failed start shows up later as onPlayError from the engine
        // thread.
        setState(PlayState.STARTING);
        stopRequested.set(false);
        engineHandler.obtainMessage(MSG_START, config).sendToTarget();
        return true;
    }

    @Deprecated
    private void bindFragment(PlayFragment fragment) {
        this.fragment = fragment;
        // Fragment callbacks run outside the engine thread, and this path creates the renderers
        // inside onSurfaceReady instead of queuing MSG_CREATE_AV.
        fragment.setListener(new PlayFragment.FrameListener() {

            @Override
            public void onFrameTexture(SurfaceTexture texture) {
                if (videoRenderer != null) {
                    videoRenderer.updateTexture(texture);
                }
            }

            @Override
            public void onSurfaceReady() {
                log.d("onSurfaceCreated");
                // Video and audio setup are wrapped separately, so audio still starts when the
                // video renderer fails to build.
                try {
                    callbackDispatcher.onPlayUICreated();
                    Surface playSurface = SWPlayEngine2.this.fragment.getSurface();
                    videoRenderer = VideoRendererFactory.create(SWPlayEngine2.this, null, playSurface, null);
                    videoRenderer.start();
                } catch (Exception e) {
                    log.e("videoPlayer init error", e);
                }

                try {
                    audioPlayer = new AudioPlayer(AudioPlayer.createAacFormat());
                    audioPlayer.initTrack();
                    audioPlayer.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFirstFrameDrew() {
                callbackDispatcher.onFirstFrameDrew();
            }
        });
        fragment.setPlaybackCallbacks(this, touchListener);
        callbackDispatcher.setFragment(this.fragment);
    }

    private void bindPlayerView(SWPlayerView playerView) {
        this.playerView = playerView;
        playerView.createPlayerView(new SWPlayerView.PlayerViewCallback() {
            // Per-callback flag, so onFirstFrameDrew is dispatched only for the first texture
            // update of this view.
            private AtomicBoolean firstFrame = new AtomicBoolean(false);

            @Override
            public void onFrameTexture(SurfaceTexture texture) {
                if (!firstFrame.get()) {
                    callbackDispatcher.onFirstFrameDrew();
                    firstFrame.set(true);
                }
                if (videoRenderer != null) {
                    videoRenderer.updateTexture(texture);
                }
            }

            @Override
            public void onSurfaceReady(SurfaceTexture texture) {
                if (stopRequested.get()) {
                    log.d("user call stop before start");
                    return;
                }
                log.d("onSurfaceCreated");
                try {
                    callbackDispatcher.onPlayUICreated();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The Surface is created here and handed to the engine thread, so the renderers
                // are built in order with MSG_START and MSG_STOP instead of on this callback's
                // thread.
                engineHandler.obtainMessage(MSG_CREATE_AV, new Surface(texture)).sendToTarget();
            }
        });
        playerView.setPlayEventHandler(this, touchListener);
    }

    /**
     * Precondition: no native player is current, either because none was started yet or because
     * stop or a retry cleared it. Any exception thrown here reaches the MSG_START handler, which
     * ends the engine.
     */
    private void start(PlayConfig config) {
        if (nativePlayer != null) {
            throw new IllegalStateException("nativePlayer is not null");
        }
        // The HEVC type is set only when a renderer already exists, e.g. when MSG_CREATE_AV was
        // handled before MSG_START. An encode type of 10 selects HEVC; any other value leaves the
        // renderer's own type.
        if (videoRenderer != null) {
            SWPlayProperty swProperty = config.getProperty();
            if (swProperty != null && swProperty.getEncodeType() == 10) {
                videoRenderer.setMimeType(MediaFormat.MIMETYPE_VIDEO_HEVC);
            }
        }

        log.dfIf(debugEnabled, "[%x] startInternal", hashCode());

        // Packets from onPacket go to audio and packets from onPacketWithFlags go to video. The
        // first video packet also triggers onPlayReady, once per engine, as readyNotified shows.
        packetListener = new PacketListener() {
            @Override
            public void onPacket(byte[] buffer, int offset, int length) {
                if (audioPlayer != null) {
                    // The whole array is fed to audio; offset and length are not passed on.
                    audioPlayer.feed(buffer);
                }
            }

            @Override
            public void onPacketWithFlags(byte[] buffer, int offset, int length, int flags) {
                if (videoRenderer != null) {
                    videoRenderer.feed(buffer, offset, length, flags);
                }
                if (!readyNotified) {
                    if (callbackDispatcher != null) {
                        callbackDispatcher.onPlayReady(false);
                    }
                    readyNotified = true;
                }
            }
        };

        // This is a fresh local flag, not the stopRequested field. If startAll sets it, the native
        // dispatcher is built with no packet listener.
        AtomicBoolean stopRequested = new AtomicBoolean(false);
        try {
            moduleManager.startAll(config, packetListener, stopRequested);
        } catch (IOException e) {
            log.d("startInternal failed " + e.getMessage());
        }

        nativePlayer = new NativePlayerWrapper();
        NativePlayerWrapper.PlayEventDispatcher eventDispatcher =
                new NativePlayerWrapper.PlayEventDispatcher(looper, stopRequested.get() ? null : packetListener) {
                    @Override
                    public void onPlayError(int module, int what, int extra, String msg) {
                        // Errors and state changes are sent to the engine thread, so retries run
                        // one at a time and in order with start and stop.
                        engineHandler.obtainMessage(MSG_PLAYER_ERROR, new PlayError(module, what, extra, msg)).
                                sendToTarget();
                    }

                    @Override
                    public void onPlayStateChanged(int newState) {
                        engineHandler.obtainMessage(MSG_PLAYER_STATE_CHANGED, newState, 0)
                                .sendToTarget();
                    }

                    @Override
                    public void onUpdateVideoSize(int width, int height) {
                        // The renderer and the fragment each get the new size; the player view is
                        // sized through the renderer's VideoSizeListener instead.
                        if (videoRenderer != null) {
                            videoRenderer.setVideoSize(width, height);
                        }
                        if (getFragment() != null) {
                            getFragment().setSize(new Point(width, height));
                        }
                    }
                };
        eventDispatcher.bindListeners(callbackDispatcher, realTimeListener, propertyChangedListener);
        nativePlayer.setListener(eventDispatcher);
        // Reached after nativePlayer is already assigned, so the MSG_START handler's stop() still
        // stops and clears it when the start returns false.
        if (!nativePlayer.start(config.getUrl(), config.getKey(), config.getExtra(), config.getProperty())) {
            throw new IllegalStateException("native start failed");
        }
    }

    /**
     * Keeps the last start config for retries. retryCount counts errors since the last time state
     * 7 was reported.
     */
    private class EngineHandler extends Handler {

        private PlayConfig playConfig;
        private int retryCount = 0;

        public EngineHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            log.dfIf(debugEnabled, "handleMessage: " + msgString(msg.what));

            switch (msg.what) {
                case MSG_START:
                    try {
                        playConfig = (PlayConfig) msg.obj;
                        start(playConfig);
                    } catch (Exception e) {
                        // A start failure ends the engine: its native player and modules stop as
                        // on a stop, its state goes to ERROR, the thread quits, and the renderers
                        // are destroyed.
                        stop();
                        setState(PlayState.ERROR);
                        // Pending quits are removed first, so exactly one MSG_QUIT is queued.
                        removeMessages(MSG_QUIT);
                        sendEmptyMessage(MSG_QUIT);
                        notifyPlayError(new PlayError(1, 0, 1, "start failed", e));
                    }
                    break;
                case MSG_CREATE_AV:
                    createAVRenders((Surface) msg.obj, null);
                    break;
                case MSG_STOP:
                    stop();
                    setState(PlayState.STOPPED);
                    removeMessages(MSG_QUIT);
                    sendEmptyMessage(MSG_QUIT);
                    break;
                case MSG_QUIT:
                    release();
                    // After the looper quits, nothing sent to this handler runs again, including
                    // delayed retries.
                    getLooper().quit();
                    log.d("quit");
                    break;
                case MSG_PLAYER_ERROR:
                    // An error queued by a native player that a retry or a stop has already
                    // stopped is dropped.
                    if (nativePlayer == null) {
                        break;
                    }
                    PlayError error = ((PlayError) msg.obj);
                    // Example with a max retry count of 3: errors one to three each stop the
                    // player and queue MSG_START after getRetryDelay(1), (2) and (3); the fourth
                    // error stops the engine and reports it.
                    if (retryCount < playConfig.getMaxRetryCount()) {
                        nativePlayer.setListener(null);
                        nativePlayer.stop();
                        nativePlayer = null;
                        retryCount++;
                        notifyPlayReconnect(retryCount, error);
                        // Any queued start is dropped first, so overlapping errors lead to only
                        // one restart.
                        removeMessages(MSG_START);
                        sendMessageDelayed(obtainMessage(MSG_START, playConfig), playConfig.getRetryDelay(retryCount));
                    } else {
                        // The engine quits, so its native player and modules stop as on a stop.
                        stop();
                        notifyPlayError(error);
                        removeMessages(MSG_QUIT);
                        sendEmptyMessage(MSG_QUIT);
                    }
                    break;
                case MSG_PLAYER_STATE_CHANGED:
                    // Only state 7 counts as started. Resetting the count here gives a later error
                    // the full number of retries again.
                    if (msg.arg1 == 7) {
                        notifyPlayStarted(retryCount);
                        retryCount = 0;
                    }
                    break;

                default:
                    break;
            }
        }
    }

    private void notifyPlayReconnect(int retryCount, PlayError error) {
        log.d("notifyPlayReconnect: " + retryCount);
        callbackDispatcher.onPlayReconnectStart(retryCount, error.module, error.what, error.extra, error.msg);
    }

    /**
     * Only logs; no listener callback is made from here.
     */
    private void notifyPlayStarted(int retryCount) {
        log.d("notifyPlayStarted: " + retryCount);
    }

    /**
     * The renderers are destroyed before the error is posted to the listener.
     */
    private void notifyPlayError(@NonNull PlayError error) {
        log.d("notifyPlayError: " + error);
        destroy();
        callbackDispatcher.onPlayError(error.module, error.what, error.extra, error.msg);
    }

    /**
     * Runs on the engine thread from MSG_CREATE_AV with a null property. Video and audio are set
     * up independently, so a failure in one still leaves the other running.
     */
    protected void createAVRenders(Surface surface, SWPlayProperty property) {
        log.d("createAVRenders");

        try {
            videoRenderer = VideoRendererFactory.create(this, property, surface, new VideoSizeListener() {

                private void applyVideoSize(int width, int height) {
                    playerView.onVideoSizeChanged(width, height);
                }

                @Override
                public void onVideoSizeChanged(int width, int height) {
                    // The size is applied on the main looper because it changes the player view.
                    mainHandler.post(() -> applyVideoSize(width, height));
                }
            });
            videoRenderer.start();
        } catch (Exception e) {
            log.e("videoPlayer init error", e);
        }

        try {
            audioPlayer = new AudioPlayer(AudioPlayer.createAacFormat());
            audioPlayer.initTrack();
            audioPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each step has its own try, so a failure releasing video still stops audio. audioPlayer is
     * cleared in finally, so packets stop reaching it even when stop throws.
     */
    protected void destroy() {
        log.d("destroyAVRenders");
        try {
            if (videoRenderer != null) {
                videoRenderer.release();
            }
        } catch (Exception e) {
            log.w("release failed " + e.getMessage());
        }

        try {
            if (audioPlayer != null) {
                audioPlayer.stop();
            }
        } catch (Exception e) {
            log.w("mAudioPlayer.stop() error happened.", e);
        } finally {
            audioPlayer = null;
        }
    }

    /**
     * Every callback is posted to the handler's looper. Each notify method copies listener to a
     * local before the null check, so a concurrent setListener(null) cannot clear it between the
     * check and the call.
     */
    static class CallbackDispatcher implements PlayCallback.PlayListener {

        private final Handler handler;
        private final PlayModuleManager moduleManager;
        private PlayCallback.PlayListener listener;
        /**
         * Updated by onScreenOrientationChanged; onPlayReady reports this stored value, not its
         * argument.
         */
        private boolean portrait = true;
        private @Nullable
        PlayFragment fragment;
        /**
         * Set from any thread through setRotation and read on the handler's thread when the
         * fragment applies an orientation.
         */
        private final AtomicInteger rotation = new AtomicInteger();

        public CallbackDispatcher(Handler handler, PlayModuleManager moduleManager) {
            this.handler = handler;
            this.moduleManager = moduleManager;
        }

        private void notifyPlayReady() {
            PlayCallback.PlayListener listener = this.listener;
            if (listener != null) {
                listener.onPlayReady(portrait);
            }
        }

        private void notifyReconnectSuccess() {
            PlayCallback.PlayListener listener = this.listener;
            if (listener != null) {
                listener.onPlayReconnectSuccess();
            }
        }

        private void notifyUICreated() {
            PlayCallback.PlayListener listener = this.listener;
            if (listener != null) {
                listener.onPlayUICreated();
            }
        }

        public void setListener(PlayCallback.PlayListener listener) {
            this.listener = listener;
        }

        @Override
        public void onFirstFrameDrew() {
            log.d("onFirstFrameDrew");
            handler.post(() -> notifyFirstFrame());
        }

        @Override
        public void onPlayError(int module, int what, int extra, String msg) {
            log.d("onPlayError:" + module + " " + what + " " + extra + " " + msg);
            handler.post(() -> notifyPlayError(module, what, extra, msg));
        }

        @Override
        public void onPlayReady(boolean isPortrait) {
            log.d("onPlayReady");
            handler.post(() -> notifyPlayReady());
        }

        @Override
        public void onPlayReconnectStart(int retryCount, int module, int what, int extra, String msg) {
            log.d("onPlayReconnectStart " + retryCount + " " + module + " " + what + " " + extra + " " + msg);
            handler.post(() -> notifyReconnectStart(retryCount, module, what, extra, msg));
        }

        @Override
        public void onPlayReconnectSuccess() {
            log.d("onPlayReconnectSuccess");
            handler.post(() -> notifyReconnectSuccess());
        }

        @Override
        public void onPlayUICreated() {
            handler.post(() -> notifyUICreated());
        }

        @Override
        public void onRemoteMessage(String message) {
            handler.post(() -> notifyRemoteMessage(message));
        }

        /**
         * Synchronous, unlike the other callbacks: it posts a FutureTask and waits for the
         * listener's answer. It must be called from a thread other than the handler's. An
         * exception or interrupt while waiting yields false.
         */
        @Override
        public boolean onScreenOrientationChanged(final boolean portrait) {
            this.portrait = portrait;
            FutureTask<Boolean> task = new FutureTask<>(() -> notifyOrientationChanged(portrait));
            handler.post(task);
            try {
                return task.get();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return false;
        }

        public void setFragment(PlayFragment fragment) {
            this.fragment = fragment;
        }

        /**
         * After the listener, the modules are also told the play is ready.
         */
        private void notifyFirstFrame() {
            PlayCallback.PlayListener listener = this.listener;
            if (listener != null) {
                listener.onFirstFrameDrew();
            }
            moduleManager.notifyPlayReady(false);
        }

        private void notifyRemoteMessage(String msg) {
            // Modules see the message first; if one consumes it, the listener never does.
            // Otherwise the message is posted again, so it reaches the listener after callbacks
            // already queued.
            if (moduleManager.dispatchMessage(msg)) return;
            handler.post(() -> dispatchRemoteMessage(msg));
        }

        private void notifyReconnectStart(int retryCount, int module, int what, int extra, String msg) {
            PlayCallback.PlayListener listener = this.listener;
            if (listener != null) {
                listener.onPlayReconnectStart(retryCount, module, what, extra, msg);
            }
        }

        private void notifyPlayError(int module, int what, int extra, String msg) {
            PlayCallback.PlayListener listener = this.listener;
            if (listener != null) {
                listener.onPlayError(module, what, extra, msg);
            }
        }

        private void dispatchRemoteMessage(String msg) {
            PlayCallback.PlayListener listener = this.listener;
            if (listener != null) {
                listener.onRemoteMessage(msg);
            }
        }

        /**
         * A throwing listener counts as false. The fragment is always given the orientation, the
         * current rotation and the listener's answer.
         */
        private Boolean notifyOrientationChanged(boolean portrait) throws Exception {
            PlayCallback.PlayListener listener = this.listener;
            boolean result = false;
            if (listener != null) {
                try {
                    result = listener.onScreenOrientationChanged(portrait);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            log.d("onScreenOrientationChanged:" + result + " portrait:" + portrait);
            if (fragment != null) {
                fragment.applyOrientation(portrait, rotation.get(), result);
            }
            return result;
        }

        public void setRotation(int rotation) {
            this.rotation.set(rotation);
        }

    }
}
