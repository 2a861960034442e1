/*
 * Runs one cloud play session on top of an engine class that SWPlayLoader loads at runtime. A
 * startPlay or startPlayPad call sends a PlayRequest. On success its callback reads the session
 * settings, picks a video property, starts the engine and a PlayTimer; on failure the request
 * becomes a play error. Engine callbacks reach this object through dynamic proxies handled by
 * invoke, which forwards them to the app's listeners and to PlayStatReporter. The timer sends a
 * renew request each minute and log events at set seconds after the first frame, and stopPlay
 * stops the engine and sends a disconnect at most once.
 */
package com.caldalor.player.playinterface;

import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.caldalor.player.core.IPlayEngine;
import com.caldalor.player.core.PlayCallback;
import com.caldalor.player.core.PlayFragment;
import com.caldalor.player.core.PlayStatisticV2;
import com.caldalor.player.core.SWPlayProperty;
import com.caldalor.player.core.view.SWPlayerView;
import com.caldalor.player.playinterface.model.BaseEvent;
import com.caldalor.player.playinterface.model.PlayConfig;
import com.caldalor.player.playinterface.model.PlayEvent;
import com.caldalor.player.playinterface.model.PlayEventData;
import com.caldalor.player.playinterface.model.PlayQueueInfo;
import com.caldalor.player.playinterface.network.BaseRequest;
import com.caldalor.player.playinterface.network.DisconnectRequest;
import com.caldalor.player.playinterface.network.EventReporter;
import com.caldalor.player.playinterface.network.PlayRequest;
import com.caldalor.player.playinterface.network.RenewRequest;
import com.caldalor.player.playinterface.network.UnbindRequest;
import com.caldalor.player.playinterface.device.DeviceInfo;
import com.caldalor.player.playinterface.device.NetworkInfo;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Works on both sides of the callback chain. It implements the app-facing listener interfaces so
 * that invoke can dispatch engine callbacks to same-named methods declared here, and each of those
 * forwards to the app's listener when one is set. It is also the listener for every network
 * request it starts, and it tells them apart by object identity.
 */
public class SWPlayer implements ISWPlayer,
        IPlayCallback.IPlayListener,
        IPlayCallback.IPlayRealTimeListener,
        IPlayCallback.IPlayPropertyChangedListener,
        InvocationHandler,
        BaseRequest.NetworkRequestListener {

    private static final PlayLogger LOGGER = PlayLogger.get("SWPlayer");

    public static final int UNBIND_REASON_EXIT_BY_USER = 0;         // 退出播放
    public static final int UNBIND_REASON_EXIT_BY_ERROR = 1;        // 播放异常
    public static final int UNBIND_REASON_EXIT_BY_TIME_OVER = 2;    // 播放超时
    public static final int UNBIND_REASON_EXIT_BY_UNKNOWN = -1;     // unknown
    public static final int UNBIND_TYPE_CLOUD_GAME_TIME_OVER = 0;  //时间耗尽

    /**
     * Compared with PlayConfig.getPlayLevel. PLAY_LEVEL_HIGH is the level chosen for VIP sessions,
     * and PLAY_LEVEL_NONE is recorded when no config matches.
     */
    public static final int PLAY_LEVEL_NONE = 0;
    public static final int PLAY_LEVEL_HIGH = 1;
    public static final int PLAY_LEVEL_MIDDLE = 2;
    public static final int PLAY_LEVEL_LOW = 3;
    /**
     * Millisecond units. PlayTimer ticks every TIME_SECOND and sends a renew request each time
     * TIME_MINUTE has built up.
     */
    private static final long TIME_SECOND = 1000;
    private static final long TIME_MINUTE = 60 * 1000;

    /**
     * Set by the app and allowed to be null; every forwarding method checks for null before
     * calling.
     */
    private IPlayCallback.IPlayListener playListener;
    private IPlayCallback.IPlayPropertyChangedListener propertyChangedListener;
    private IPlayCallback.IPlayRealTimeListener realTimeListener;

    /**
     * Created once in the constructor from the loaded engine class; every control call goes
     * straight through to it.
     */
    private final IPlayEngine playEngine;
    /**
     * Stays null until a play response arrives, and disconnectIfNeeded sends nothing while it is
     * null.
     */
    private String playId;
    private int elapsedSeconds;
    /**
     * Filled only from a successful play response, so changePlayLevel returns false before that.
     */
    private List<PlayConfig> playConfigList;
    /**
     * Written by changePlayLevel and as a side effect of getDefaultPlayConfig and
     * getHighPlayConfig.
     */
    private int currentPlayLevel;
    /**
     * Set only when a play request fails while queueing is enabled; hasQueueInfo reports whether
     * that happened.
     */
    private PlayQueueInfo queueInfo;
    private boolean enableQueue = false;

    private PlayRequest playRequest;

    private DisconnectRequest disconnectRequest;
    private UnbindRequest unbindRequest;
    private RenewRequest renewRequest;

    /**
     * One-shot guards that nothing in this class resets, so one SWPlayer sends at most one
     * disconnect and one unbind, even if the first attempt fails.
     */
    private boolean disconnectSent = false;
    private boolean unbindSent = false;
    /**
     * Seconds after the first frame at which a log event goes out. The play response may replace
     * the defaults.
     */
    private int[] sendLogDurations;

    /**
     * Bound to the main looper; used to deliver the startPlay failure as a posted error.
     */
    private static Handler sHandler = new Handler(Looper.getMainLooper());
    private PlayTimer playTimer;
    private Context appContext;
    private String appActivity;
    private String appData;
    private Map<String, String> appExtras;

    /**
     * These flags only ever move from false to true within one instance. They decide which error
     * report is used and whether stopPlay still logs.
     */
    private boolean playStarted = false;
    private boolean stopped = false;
    private boolean playReady = false;
    private int reconnectCount;
    private PlayStatReporter statisticRecorder;
    private String padCode;
    /**
     * Session length in seconds, default 600, replaced by the response's try-play time. It sizes
     * the PlayTimer and is passed to onPlayStarted.
     */
    private int playDuration;
    private boolean vipPlay;
    /**
     * Copied from the play response and only exposed through getters here.
     */
    private int renewTipsTime = 0;
    private int renewKeepTime = 0;
    /**
     * Property given to startPlayPad. When non-null it is used as is and the configs are not
     * consulted. No other entry point clears it, so a later startPlay call reuses it.
     */
    private SWPlayerProperty playProperty;

    /**
     * elapsedSeconds -1 marks that the first frame has not been drawn. The other defaults hold
     * until a play response replaces them.
     */
    public SWPlayer() throws SWPlayException {
        elapsedSeconds = -1;
        sendLogDurations = new int[]{15, 30, 60, 120};
        playDuration = 600;
        // newInstance needs an accessible no-argument constructor on the engine class. Both
        // Exception and Error are caught so that any load or instantiation failure reaches the
        // caller as one SWPlayException.
        try {
            Class<?> engineClass = SWPlayLoader.get().engineClass;
            playEngine = (IPlayEngine) engineClass.newInstance();
            statisticRecorder = new PlayStatReporter();
        } catch (Exception e) {
            throw new SWPlayException(e);
        } catch (Error e) {
            throw new SWPlayException(e);
        }
    }

    /**
     * Applies the first non-null config whose level matches: fps, then resolution, then bitrate go
     * to the engine, and the level is recorded. For example, with configs of levels 1, 2 and 3,
     * changePlayLevel(2) applies the second entry and returns true. A missing list or an unmatched
     * level leaves the engine untouched and returns false.
     */
    public boolean changePlayLevel(int playLevel) {
        if (playConfigList == null || playConfigList.size() == 0) {
            LOGGER.logWarn("changePlayLevel error: playConfigList is empty");
            return false;
        }
        for (int i = 0; i < playConfigList.size(); ++i) {
            PlayConfig playConfig = playConfigList.get(i);
            if (playConfig == null)
                continue;
            if (playConfig.getPlayLevel() == playLevel) {
                setFps(playConfig.getFps());
                setResolution(playConfig.getResolutionLevel());
                setBitrate(playConfig.getBitrate());
                currentPlayLevel = playLevel;
                LOGGER.logWarn("changePlayLevel success playLevel " + playLevel);
                return true;
            }
        }
        LOGGER.logWarn("changePlayLevel error: not find playLevel " + playLevel);
        return false;
    }

    int getPlayDuration() {
        return playDuration;
    }

    public int getCurrentPlayLevel() {
        return currentPlayLevel;
    }

    public String getPadCode() {
        return padCode;
    }

    public String getPlayId() {
        return playId;
    }

    public PlayQueueInfo getPlayQueueInfo() {
        return queueInfo;
    }

    public int getRenewKeepTime() {
        return renewKeepTime;
    }

    public int getRenewTipsTime() {
        return renewTipsTime;
    }

    public boolean hasQueueInfo() {
        return queueInfo != null;
    }

    /**
     * Every engine callback made on a proxy lands here. onFirstFrameDrew has no counterpart here
     * and is mapped to onPlayStarted with the session length. Any other name is looked up by name
     * and parameter types among the methods declared on this class. Any failure, including an
     * exception thrown by an app listener, is logged and swallowed, so it never propagates back
     * into the engine.
     */
    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        try {
            if ("onFirstFrameDrew".equals(method.getName())) {
                onPlayStarted(playDuration);
                return null;
            }
            Method method1 = getClass().getDeclaredMethod(method.getName(), method.getParameterTypes());
            return method1.invoke(this, args);
        } catch (Throwable e) {
            LOGGER.logWarnThrowable("invoke method " + method.getName() + " failed", e);
        }
        return null;
    }

    public boolean isEnableQueue() {
        return enableQueue;
    }

    public boolean isGrayMode() {
        return playEngine.isGrayMode();
    }

    public boolean isVipPlay() {
        return vipPlay;
    }

    @Override
    public void onBitrateChanged(int bitrate) {
        if (propertyChangedListener != null) {
            propertyChangedListener.onBitrateChanged(bitrate);
        }
    }

    @Override
    public void onEncodeTypeChanged(int encodeType) {
        if (propertyChangedListener != null) {
            propertyChangedListener.onEncodeTypeChanged(encodeType);
        }
    }

    @Override
    public void onFpsChanged(int fps) {
        if (propertyChangedListener != null) {
            propertyChangedListener.onFpsChanged(fps);
        }
    }

    @Override
    public void onMaxIdrChanged(int maxIdr) {
        if (propertyChangedListener != null) {
            propertyChangedListener.onMaxIdrChanged(maxIdr);
        }
    }

    /**
     * Only the play request is acted on; failures of disconnect, unbind or renew requests are only
     * logged.
     */
    @Override
    public void onNetworkError(@NonNull BaseRequest request, @NonNull String errorMsg) {
        LOGGER.logWarn("onNetworkError:" + request + " error:" + errorMsg);
        if (request == playRequest) {
            // Captured before the error is reported so that a listener reacting to onPlayError can
            // already read getPlayQueueInfo.
            if (isEnableQueue()) {
                queueInfo = playRequest.getQueueInfo();
            }
            // Status and errorFrom are passed as -1 because the failure came from the network
            // request, not the engine. Going through onPlayError also picks the start-error report
            // and cancels any timer.
            onPlayError(-1, -1, request.getErrorCode(), request.getErrorMessage());
            statisticRecorder.reportError(appContext, request.getErrorCode(), request.getErrorMessage());
        }
    }

    @Override
    public void onNetworkSuccess(@NonNull BaseRequest request) {
        // A stale request replaced by a newer startPlay call fails this identity check and its
        // result is ignored.
        if (request == playRequest) {
            // play request success
            playId = playRequest.getPlayId();
            // Stopped while the request ran: the device is handed back instead of played.
            if (stopped) {
                disconnectIfNeeded();
                return;
            }
            // Response values overwrite the defaults set in the constructor before anything uses
            // them.
            padCode = playRequest.getPadCode();
            playDuration = playRequest.getTryPlayTime();
            vipPlay = playRequest.isVipPlay();
            renewTipsTime = playRequest.getRenewTipsTime();
            renewKeepTime = playRequest.getRenewKeepTime();
            // A response without report times keeps the current list, initially {15, 30, 60, 120}.
            if (playRequest.getPlayReportTime() != null)
                sendLogDurations = playRequest.getPlayReportTime();
            onRequestDeviceSuccess(padCode, playRequest.getSessionId());
            // With a caller-given property the configs are only stored. Otherwise a fresh property
            // is filled from the high-level config for VIP sessions or from the default-flagged
            // config. If neither exists, the property keeps its own defaults and currentPlayLevel
            // becomes PLAY_LEVEL_NONE.
            SWPlayerProperty property = playProperty;
            if (playProperty != null) {
                playConfigList = playRequest.getPlayConfigs();
            } else {
                property = new SWPlayerProperty();
                playConfigList = playRequest.getPlayConfigs();
                PlayConfig defaultPlayConfig;
                if (vipPlay) {
                    defaultPlayConfig = this.getHighPlayConfig();
                } else {
                    defaultPlayConfig = this.getDefaultPlayConfig();
                }
                if (defaultPlayConfig != null) {
                    property.setResolutionLevel(defaultPlayConfig.getResolutionLevel());
                    property.setBitrate(defaultPlayConfig.getBitrate());
                    property.setFps(defaultPlayConfig.getFps());
                    property.setEnableAudio(defaultPlayConfig.isEnableAudio());
                    property.setEncodeType(defaultPlayConfig.getEncodeType());
                    property.setMaxIdr(defaultPlayConfig.getMaxIdr());
                }
            }
            boolean ret = startPlay(playRequest.getPackageName(), playRequest.getConnectInfo(), appActivity, appData, appExtras, property);
            // The failure is posted to the main looper rather than reported inline. onPlayError
            // cancels whichever playTimer is current when the runnable runs.
            if (!ret) {
                sHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        SWPlayer.this.onPlayError(-1, -1, -1, "startPlay failed");
                    }
                });

            }
            // Cancelling the previous timer keeps a single timer ticking; two would send double
            // renew requests and log events.
            if (playTimer != null) {
                playTimer.cancel();
            }
            // playDuration is in seconds and int times long gives a long, so the default 600
            // becomes 600000 ms.
            playTimer = new PlayTimer(playDuration * TIME_SECOND);
            playTimer.start();
            statisticRecorder.reportSession(playId, playRequest.getPackageName(), padCode, playRequest.getConnectInfo());
            statisticRecorder.reportSimple(appContext, PlayStatReporter.reportCodeVideo);
        } else if (request == disconnectRequest) {
            // disconnect request success
        } else if (request == renewRequest) {
            // renew request success
        }
    }

    @Override
    public void onPlayError(int status, int errorFrom, int errorCode, String errorMessage) {
        // Errors before the first frame go to the start-error report together with whether the
        // engine had signalled ready. Later ones go to the play-error report.
        if (playStarted) {
            statisticRecorder.reportPlayError(appContext, status, errorFrom, errorCode, errorMessage);
        } else {
            statisticRecorder.reportStartError(appContext, playReady, status, errorFrom, errorCode, errorMessage);
        }
        // The app listener hears the error after the statistics report.
        if (playListener != null) {
            playListener.onPlayError(status, errorFrom, errorCode, errorMessage);
        }
        // Cancelling stops renew requests and ticks, and the time listener never receives
        // onPlayTimeOut for this session.
        if (playTimer != null) {
            playTimer.cancel();
        }
    }

    @Override
    public void onPlayReady(boolean isPortrait) {
        if (playListener != null) {
            playListener.onPlayReady(isPortrait);
        }
        // Set after the listener runs and whatever isPortrait is, so any report marks the
        // session ready for later error statistics.
        playReady = true;
    }

    @Override
    public void onPlayReconnectStart(int retryCount, int status, int errorFrom, int errorCode, String errorMessage) {
        if (playListener != null) {
            playListener.onPlayReconnectStart(retryCount, status, errorFrom, errorCode, errorMessage);
        }
        // The retry count is kept until the reconnect succeeds, where it is reported and reset to 0.
        reconnectCount = retryCount;
        statisticRecorder.reportReconnectStart(appContext, retryCount, status, errorFrom, errorCode, errorMessage);
    }

    @Override
    public void onPlayReconnectSuccess() {
        if (playListener != null) {
            playListener.onPlayReconnectSuccess();
        }
        statisticRecorder.reportReconnectSuccess(appContext, reconnectCount);
        reconnectCount = 0;
    }

    @Override
    public void onPlayStarted(int playTime) {
        if (playListener != null) {
            playListener.onPlayStarted(playTime);
        }
        // elapsedSeconds leaves -1 here, which starts the per-tick counting in PlayTimer.
        playStarted = true;
        elapsedSeconds = 0;
        statisticRecorder.reportSimple(appContext, PlayStatReporter.reportCodeSwitch);
    }

    @Override
    public void onPlayUICreated() {
        if (playListener != null) {
            playListener.onPlayUICreated();
        }
    }

    @Override
    public void onQualityLevelChanged(int qualityLevel) {
        if (propertyChangedListener != null) {
            propertyChangedListener.onQualityLevelChanged(qualityLevel);
        }
    }

    @Override
    public void onRemoteMessage(String message) {
        if (playListener != null) {
            playListener.onRemoteMessage(message);
        }
    }

    @Override
    public void onRequestDeviceSuccess(String padCode, String sessionId) {
        if (playListener != null) {
            playListener.onRequestDeviceSuccess(padCode, sessionId);
        }
    }

    @Override
    public void onResolutionLevelChanged(int videoWidth, int videoHeight) {
        if (propertyChangedListener != null) {
            propertyChangedListener.onResolutionLevelChanged(videoWidth, videoHeight);
        }
    }

    @Override
    public boolean onScreenOrientationChanged(boolean isPortrait) {
        if (playListener != null) {
            return playListener.onScreenOrientationChanged(isPortrait);
        }
        return false;
    }

    @Override
    public void onUpdateAVDetail(int videoBitrate, int audioBitrate, int videoFps, int audioFps) {
        if (realTimeListener != null) {
            realTimeListener.onUpdateAVDetail(videoBitrate, audioBitrate, videoFps, audioFps);
        }
    }

    @Override
    public void onUpdateNetworkDelay(int delay) {
        if (realTimeListener != null) {
            realTimeListener.onUpdateNetworkDelay(delay);
        }
    }

    @Override
    public void onUpdatePlayDetail(int type, int value1, int value2) {
        if (realTimeListener != null) {
            realTimeListener.onUpdatePlayDetail(type, value1, value2);
        }
    }

    /**
     * Only toggles the engine's play flag; it sends no request.
     */
    public void play() {
        setEnablePlay(true);
    }

    @Override
    public void sendBackKeyEvent() {
        playEngine.sendBackKeyEvent();
    }

    public int sendData(int dataType, int subType, byte[] data, int offset, int length, int extra) {
        return playEngine.sendData(dataType, subType, data, offset, length, extra);
    }

    @Override
    public void sendHomeKeyEvent() {
        playEngine.sendHomeKeyEvent();
    }

    @Override
    public void sendMenuKeyEvent() {
        playEngine.sendMenuKeyEvent();
    }


    public void sendMessage(String label, String content) {
        playEngine.sendMessage(label, content);
    }

    @Override
    public void setBitrate(int bitrate) {
        playEngine.setBitrate(bitrate);
    }

    public void setEnablePlay(boolean enable) {
        playEngine.setEnablePlay(enable);
    }

    public void setEnableQueue(boolean enable) {
        enableQueue = enable;
    }

    public void setEnableStatistic(boolean enable) {
        playEngine.enableStatistic(enable);
        statisticRecorder.setEnabled(enable);
    }

    @Override
    public void setFps(int fps) {
        playEngine.setFps(fps);
    }

    public void setGrayMode(boolean enable) {
        playEngine.setGrayMode(enable);
    }

    @Override
    public void setPlayListener(IPlayCallback.IPlayListener listener) {
        playListener = listener;
        final Class listenerClass = SWPlayLoader.get().playListenerClass;
        PlayCallback.PlayListener proxy = (PlayCallback.PlayListener) Proxy.newProxyInstance(listenerClass.getClassLoader(),
                new Class<?>[]{listenerClass}, this);
        playEngine.setPlayListener(proxy);
    }

    @Override
    public void setPlayPropertyChangedListener(IPlayCallback.IPlayPropertyChangedListener listener) {
        propertyChangedListener = listener;
        final Class listenerClass = SWPlayLoader.get().playPropertyChangedListenerClass;
        PlayCallback.PlayPropertyChangedListener proxy = (PlayCallback.PlayPropertyChangedListener) Proxy.newProxyInstance(listenerClass.getClassLoader(),
                new Class<?>[]{listenerClass}, this);
        playEngine.setPlayPropertyChangedListener(proxy);
    }

    @Override
    public void setPlayRealTimeListener(IPlayCallback.IPlayRealTimeListener listener) {
        realTimeListener = listener;
        final Class listenerClass = SWPlayLoader.get().playRealTimeListenerClass;
        PlayCallback.PlayRealTimeListener proxy = (PlayCallback.PlayRealTimeListener) Proxy.newProxyInstance(listenerClass.getClassLoader(),
                new Class<?>[]{listenerClass}, this);
        playEngine.setPlayRealTimeListener(proxy);
    }

    public void setPlayRender(PlayFragment playFragment) {
        playEngine.setPlayRender(playFragment);
    }

    /**
     * Receives tick and timeout calls from PlayTimer; it may be null, in which case the timer
     * still counts and renews.
     */
    private IPlayCallback.IPlayTimeListener timeListener;

    public void setPlayTimeListener(IPlayCallback.IPlayTimeListener listener) {
        timeListener = listener;
    }

    @Override
    public void setQuality(int qualityLevel) {
        playEngine.setQuality(qualityLevel);
    }

    @Override
    public void setResolution(int resolution) {
        playEngine.setResolution(resolution);
    }

    /**
     * Each public startPlay, startPlayApp and startPlayPad overload funnels into
     * startPlayInternal. The startPlayPad overloads go through the full startPlayPad first, which
     * checks the pad and stores the property.
     */
    public boolean startPlay(Context context, String playCode) {
        return startPlayInternal(context, playCode, null, null, null, null, null, null, 0, null);
    }

    public boolean startPlayApp(Context context, String packageName, String queuePlayId) {
        return startPlayInternal(context, null, packageName, null, null, null, queuePlayId, null, 0, null);
    }

    public boolean startPlayPad(Context context, String pad, long userDuration, SWPlayerProperty property) throws IllegalArgumentException {
        return startPlayPad(context, pad, userDuration, null, null, null, null, null, null, property, null);
    }

    @Override
    public void stopPlay() {
        playEngine.stopPlay();
        if (playTimer != null) {
            playTimer.cancel();
        }
        if (!stopped) {
            this.sendLogEvent(appContext, elapsedSeconds);
            statisticRecorder.reportSimple(appContext, PlayStatReporter.reportCodeError);
        }
        disconnectIfNeeded();
        stopped = true;
    }

    /**
     * Uses the given playID, not the field. A null id returns without marking unbindSent, so a
     * later call with an id can still send.
     */
    public void unbindDevice(final String playID, final String appId, final int type, final int reason, final String msg) {
        LOGGER.logDebug("unbindDevice playId:" + playID + " appId:" + appId + " send:" + unbindSent);
        if (playID == null) {
            return;
        }
        // 已发送，保证只发送一次
        if (unbindSent) {
            return;
        }
        unbindSent = true;
        unbindRequest = new UnbindRequest(playID, appId, type, reason, msg);
        unbindRequest.setRequestListener(this);
        unbindRequest.start(appContext);
    }

    /**
     * Nothing is sent until a play response has supplied playId.
     */
    private void disconnectIfNeeded() {
        LOGGER.logDebug("doDisconnectIfNeed playId:" + playId + " send:" + disconnectSent);
        if (playId == null) {
            return;
        }
        // 已发送，保证只发送一次
        if (disconnectSent) {
            return;
        }
        disconnectSent = true;
        disconnectRequest = new DisconnectRequest(playId);
        disconnectRequest.setRequestListener(this);
        disconnectRequest.start(appContext);
    }

    /**
     * Returns the first non-null config flagged as default and records its level. With none, the
     * level is reset to PLAY_LEVEL_NONE and null is returned, which leaves the new property at its
     * own defaults.
     */
    private PlayConfig getDefaultPlayConfig() {
        if (playConfigList == null || playConfigList.size() == 0) {
            return null;
        }
        for (int i = 0; i < playConfigList.size(); ++i) {
            PlayConfig playConfig = playConfigList.get(i);
            if (playConfig == null)
                continue;
            if (playConfig.isDefault()) {
                currentPlayLevel = playConfig.getPlayLevel();
                return playConfig;
            }
        }
        currentPlayLevel = PLAY_LEVEL_NONE;
        return null;
    }

    /**
     * Same scan as getDefaultPlayConfig, but matches the PLAY_LEVEL_HIGH level instead of the
     * default flag.
     */
    private PlayConfig getHighPlayConfig() {
        if (playConfigList == null || playConfigList.size() == 0) {
            return null;
        }
        for (int i = 0; i < playConfigList.size(); ++i) {
            PlayConfig playConfig = playConfigList.get(i);
            if (playConfig == null)
                continue;
            if (playConfig.getPlayLevel() == PLAY_LEVEL_HIGH) {
                currentPlayLevel = playConfig.getPlayLevel();
                return playConfig;
            }
        }
        currentPlayLevel = PLAY_LEVEL_NONE;
        return null;
    }

    @Override
    public PlayFragment getFragment() {
        return playEngine.getFragment();
    }

    public int sendData(int dataType, int subType, ByteBuffer data, int offset, int length) {
        return playEngine.sendData(dataType, subType, data, offset, length);
    }

    /**
     * Sends with an empty label through the two-argument form.
     */
    public void sendMessage(String message) {
        playEngine.sendMessage("", message);
    }

    public void setPlayRender(SWPlayerView swPlayerView) {
        playEngine.setPlayRender(swPlayerView);
    }

    public boolean startPlay(Context context, String playCode, String queuePlayId) {
        return startPlayInternal(context, playCode, null, null, null, null, queuePlayId, null, 0, null);
    }

    public boolean startPlayApp(Context context, String packageName, String extendKey, String extendValue, Map<String, String> extendMap, String queuePlayId) {
        return startPlayInternal(context, null, packageName, extendKey, extendValue, extendMap, queuePlayId, null, 0, null);
    }

    public boolean startPlayPad(Context context, String pad, long userDuration) throws IllegalArgumentException {
        return startPlayPad(context, pad, userDuration, null, null, null, null, null, null, null, null);
    }

    public boolean startPlay(Context context, String playCode, String extendKey, String extendValue, Map<String, String> extendMap) {
        return startPlayInternal(context, playCode, null, extendKey, extendValue, extendMap, null, null, 0, null);
    }

    public boolean startPlayPad(Context context, String pad, long userDuration, String packageName) throws IllegalArgumentException {
        return startPlayPad(context, pad, userDuration, null, packageName, null, null, null, null, null, null);
    }

    private boolean startPlayInternal(Context context, String playCode, String packageName, String extendKey, String extendValue, Map<String, String> extendMap, String queuePlayId, String pad, long userDuration, String channelId) {
        // Only a request in the RUNNING state blocks a new one. A finished or pending one is
        // replaced, and its later callbacks no longer match playRequest.
        if (playRequest != null && playRequest.getStatus() == AsyncTask.Status.RUNNING) {
            return false;
        }
        if (context == null) {
            return false;
        }
        // The application context is kept for every later request and report. The extension values
        // are held until the play response arrives, when startPlay passes them on.
        appContext = context.getApplicationContext();
        appActivity = extendKey;
        appData = extendValue;
        appExtras = extendMap;
        playRequest = new PlayRequest(playCode, packageName, enableQueue, queuePlayId, pad, userDuration, channelId);
        playRequest.setRequestListener(this);
        // True means only that the request was started. The outcome arrives later through
        // onNetworkSuccess or onNetworkError.
        playRequest.start(context);
        statisticRecorder.reportSimple(appContext, PlayStatReporter.reportCodeOpen);
        return true;
    }

    public boolean startPlayPad(Context context, String pad,
                                long userDuration, String playCode,
                                String extendKey, String extendValue, Map<String, String> extendMap,
                                String queuePlayId,
                                SWPlayerProperty property) throws IllegalArgumentException {
        return startPlayPad(context, pad, userDuration, playCode, null, extendKey, extendValue, extendMap, queuePlayId, property, null);
    }

    public boolean startPlayPad(Context context, String pad,
                                long userDuration, String playCode, String packageName,
                                String extendKey, String extendValue, Map<String, String> extendMap,
                                String queuePlayId,
                                SWPlayerProperty property,
                                String channelId) throws IllegalArgumentException {
        // TextUtils.isEmpty treats both null and empty as missing, so either throws before any
        // state changes.
        if (TextUtils.isEmpty(pad)) {
            throw new IllegalArgumentException("padCode can not be empty");
        }
        // A null property here means the one built from the response configs is used.
        playProperty = property;
        return startPlayInternal(context, playCode, packageName, extendKey, extendValue, extendMap, queuePlayId, pad, userDuration, channelId);
    }

    public boolean startPlayPad(Context context, String pad,
                                String packageName, long userDuration,
                                String channelId) throws IllegalArgumentException {
        return startPlayPad(context, pad, userDuration, null, packageName, null, null, null, null, null, channelId);
    }

    @Override
    public boolean startPlay(String packageName, String connectInfo, SWPlayerProperty property) {
        return startPlay(packageName, connectInfo, null, null, null, property);
    }

    @Override
    public boolean startPlay(String packageName, String connectInfo, String extendKey, String extendValue, Map<String, String> extendMap, SWPlayerProperty property) {
        SWPlayProperty sdkProperty = new SWPlayProperty();
        sdkProperty.setQualityLevel(property.getQualityLevel());
        sdkProperty.setEncodeType(property.getEncodeType());
        sdkProperty.setResolutionLevel(property.getResolutionLevel());
        sdkProperty.setEnableAudio(property.isEnableAudio());
        sdkProperty.setBitrate(property.getBitrate());
        sdkProperty.setFps(property.getFps());
        sdkProperty.setMaxIdr(property.getMaxIdr());
        sdkProperty.setEnableAVDetail(property.isEnableAVDetail());
        sdkProperty.setEnableShowDelay(property.isEnableShowDelay());
        // Any one extension value being non-null selects the engine overload that takes all three;
        // otherwise the short form is used.
        if (extendKey != null || extendValue != null || extendMap != null) {
            return playEngine.startPlay(packageName, connectInfo, extendKey, extendValue, extendMap, sdkProperty);
        }
        return playEngine.startPlay(packageName, connectInfo, sdkProperty);
    }

    /**
     * A log event goes out only when the count equals an entry exactly. For example, at
     * elapsedSeconds 30 with the default list it is sent once; at 31 nothing is sent.
     */
    private void reportPlayDuration(int playDuration) {
        if (sendLogDurations == null) {
            return;
        }
        for (int duration : sendLogDurations) {
            if (duration == playDuration) {
                sendLogEvent(appContext, playDuration);
                return;
            }
        }
    }

    private void sendLogEvent(Context context, int playDuration) {
        // Returns silently when the engine has no statistics to attach, so a scheduled report can
        // be skipped without error.
        if (playEngine == null) {
            return;
        }
        PlayStatisticV2 statisticInfo = playEngine.getStatisticV2();
        if (statisticInfo == null) {
            return;
        }
        LOGGER.logDebug("sendLogEvent playDuration: " + playDuration);
        List<BaseEvent> eventList = new ArrayList<>();
        PlayEventData playEventData = new PlayEventData();
        playEventData.setStatistic(statisticInfo);
        playEventData.setPlayDuration(playDuration);
        playEventData.setPackageName(context.getPackageName());
        // Any orientation other than portrait, including undefined, is reported as landscape.
        playEventData.setOrientation(getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT ? "portrait" : "landscape");
        playEventData.setModel(DeviceInfo.getModel());
        playEventData.setOsVersion(DeviceInfo.getOsVersion());
        playEventData.setBrand(DeviceInfo.getBrand());
        playEventData.setDeviceId(DeviceInfo.getDeviceId(context));
        playEventData.setNetworkType(NetworkInfo.getNetworkType(context));
        BaseEvent event = new PlayEvent();
        event.setData(playEventData);
        eventList.add(event);
        EventReporter eventReporter = new EventReporter(eventList);
        eventReporter.send(context);
    }

    /**
     * Falls back to portrait when there is no fragment or the configuration lookup throws, for
     * example before the fragment is attached.
     */
    private int getScreenOrientation() {
        if (playEngine == null || playEngine.getFragment() == null) {
            return Configuration.ORIENTATION_PORTRAIT;
        }
        try {
            return playEngine.getFragment().getResources().getConfiguration().orientation;
        } catch (Exception e) {
            return Configuration.ORIENTATION_PORTRAIT;
        }
    }

    /**
     * Each call replaces renewRequest and uses the playId current at that moment.
     */
    private void sendRenewRequest() {
        renewRequest = new RenewRequest(playId);
        renewRequest.setRequestListener(this);
        renewRequest.start(appContext);
    }

    /**
     * Counts down the session length with a tick every TIME_SECOND. It drives the renew requests,
     * the time listener and the per-second play count that schedules log events.
     */
    private class PlayTimer extends CountDownTimer {

        private long elapsedMillis = 0;

        PlayTimer(long millisInFuture) {
            super(millisInFuture, TIME_SECOND);
        }

        @Override
        public void onFinish() {
            LOGGER.logDebug("PlayTimer time out");
            if (timeListener != null) {
                timeListener.onPlayTimeOut();
            }
            if (elapsedSeconds != -1) {
                elapsedSeconds++;
            }
        }

        /**
         * Fires once per second, the interval given to super. elapsedMillis grows by 1000 per
         * tick, so after 60 ticks it reaches TIME_MINUTE (60000) and a renew request goes out,
         * about once per minute of play.
         */
        @Override
        public void onTick(long millisUntilFinished) {
            // renew the play session once every minute
            elapsedMillis += TIME_SECOND;
            if (elapsedMillis >= 1 * TIME_MINUTE) {
                elapsedMillis = 0;
                sendRenewRequest();
            }
            if (timeListener != null) {
                // Passes the remaining milliseconds as given by CountDownTimer.
                timeListener.onPlayTimeTick(millisUntilFinished);
            }
            // elapsedSeconds advances by one per tick, but only after onPlayStarted has set it to
            // 0. While it is -1 nothing counts and reportPlayDuration(-1) matches no entry. With
            // the default {15, 30, 60, 120}, log events go out on the 15th, 30th, 60th and 120th
            // tick after the first frame.
            if (elapsedSeconds != -1) {
                elapsedSeconds++;
            }
            reportPlayDuration(elapsedSeconds);
        }

    }
}
