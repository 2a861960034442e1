/*
 * Runs one remote play session on top of an IPlayEngine that is created reflectively from the
 * class held by SWPlayLoader. A start call sends a PlayRequest; its success callback stores the
 * session data, picks stream settings, starts the engine and arms a PlayTimer. The timer ticks
 * every second: it renews the session each minute, counts played seconds once the first frame is
 * drawn, and sends log events at the configured thresholds. Engine callbacks come back through
 * dynamic proxies whose handler is this object, so each one is counted here before it reaches the
 * caller's listener. stopPlay, disconnect and unbind each send their request at most once per
 * instance.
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
import com.caldalor.player.playinterface.device.DeviceInfo;
import com.caldalor.player.playinterface.device.NetworkInfo;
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

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SWPlayer2
        implements ISWPlayer,
        IPlayCallback.IPlayListener,
        IPlayCallback.IPlayRealTimeListener,
        IPlayCallback.IPlayPropertyChangedListener,
        InvocationHandler,
        BaseRequest.NetworkRequestListener {
    private static final PlayLogger LOGGER = PlayLogger.get("SWPlayer2");
    /**
     * Millisecond units. TIME_SECOND is also the tick interval of PlayTimer.
     */
    private static final long TIME_MINUTE = 1000 * 60;
    private static final long TIME_SECOND = 1000;
    /**
     * Values compared against PlayConfig.getPlayLevel() in changePlayLevel and getHighPlayConfig.
     * PLAY_LEVEL_NONE marks that no config matched.
     */
    public static final int PLAY_LEVEL_NONE = 0;
    public static final int PLAY_LEVEL_HIGH = 1;
    public static final int PLAY_LEVEL_MIDDLE = 2;
    public static final int PLAY_LEVEL_LOW = 3;
    public static final int UNBIND_REASON_EXIT_BY_ERROR = 0x1;
    public static final int UNBIND_REASON_EXIT_BY_USER = 0x0;
    public static final int UNBIND_REASON_EXIT_BY_UNKNOWN = -0x1;
    public static final int UNBIND_REASON_EXIT_BY_TIME_OVER = 0x2;
    public static final int UNBIND_TYPE_CLOUD_GAME_TIME_OVER = 0;
    // 游戏最大时长
    private int maxPlaySeconds = 10 * 60;
    // 显示续时提示时的时间
    private int renewTipsTime = 0;
    // 续时时间
    private int renewKeepTime = 0;
    // 是否启用排队
    private boolean enableQueue = false;
    // 是否会员玩设备
    private boolean vipPlay = false;
    // 是否已发送断开连接请求
    private boolean disconnectSent = false;
    // 是否已发送解绑请求
    private boolean unbindSent = false;
    // 当前排队信息
    private PlayQueueInfo playQueueInfo;
    private Context appContext;
    // 设备播放结束时间定时器
    private PlayTimer playTimer;
    // 当前已播放时间
    private int playSeconds = -1;
    // 需要上报日志的阈值点
    private int[] reportThresholds = { 15, 30, 60, 120 };

    /**
     * playStarted decides whether an error is reported as a play error or a start error.
     * playStopped makes sure the final log is sent only once, and tells a late start response to
     * disconnect instead of playing.
     */
    private boolean playStarted = false;
    private boolean playStopped = false;
    private boolean playReady = false;
    /**
     * The field starts at 0, which is PLAY_LEVEL_NONE. It is set by changePlayLevel and by the two
     * config lookups.
     */
    private int currentPlayLevel;

    /**
     * Runs on the main looper. onNetworkSuccess uses it to post the startPlay failure callback.
     */
    private static Handler sHandler = new Handler(Looper.getMainLooper());
    /**
     * Keeps the retryCount from the most recent reconnect start so it can be reported when the
     * reconnect succeeds.
     */
    private int reconnectCount;
    /**
     * The current PlayRequest. onNetworkSuccess and onNetworkError compare against it by identity,
     * so responses from renew, disconnect or unbind requests skip the start handling.
     */
    private PlayRequest startTask;
    private RenewRequest renewTask;
    private DisconnectRequest disconnectTask;
    private UnbindRequest unbindTask;

    /**
     * This field is final, so the constructor must either assign it or throw.
     */
    private final IPlayEngine playEngine;
    private String playId;
    private String padCode;
    private String appActivity;
    private String appData;
    /**
     * Only startPlayPad sets this. When it is null, onNetworkSuccess builds the stream settings
     * from the server's play configs instead.
     */
    private SWPlayerProperty playerProperty;
    private Map<String, String> extraParams;
    private IPlayCallback.IPlayPropertyChangedListener propertyChangedListener;
    private IPlayCallback.IPlayTimeListener playTimeListener;
    private IPlayCallback.IPlayListener playListener;
    private IPlayCallback.IPlayRealTimeListener realTimeListener;
    private PlayStatReporter statisticReporter;
    private List<PlayConfig> playConfigList;

    /**
     * Looks up the static create(Context) method on the loader's engine class and calls it with a
     * null receiver. Both Exception and Error are wrapped in SWPlayException, so a reflection or
     * linkage failure reaches the caller as one checked type. The statistic reporter is only built
     * after the engine exists.
     */
    public SWPlayer2(Context context) throws SWPlayException {
        try {
            IPlayEngine instance;
            Class<?> cls = SWPlayLoader.get().engine2Class;
            java.lang.reflect.Method create = cls.getDeclaredMethod("create", Context.class);
            instance = (IPlayEngine) create.invoke(null, context);
            this.playEngine = instance;
            this.statisticReporter = new PlayStatReporter();
        } catch (Exception e) {
            e.printStackTrace();
            throw new SWPlayException(e);
        } catch (Error e) {
            e.printStackTrace();
            throw new SWPlayException(e);
        }
    }

    /**
     * Reads the orientation from the engine's fragment resources. It falls back to portrait when
     * there is no engine or fragment yet, or when reading the configuration throws. sendLogEvent
     * relies on this to always get a value.
     */
    private int getOrientation() {
        if (this.playEngine == null || this.playEngine.getFragment() == null) {
            return Configuration.ORIENTATION_PORTRAIT;
        }
        try {
            return this.playEngine.getFragment().getResources().getConfiguration().orientation;
        } catch (Exception e) {
            return Configuration.ORIENTATION_PORTRAIT;
        }
    }

    /**
     * Called from PlayTimer.onTick about once a minute. Its result arrives in onNetworkSuccess or
     * onNetworkError, where it is only logged or ignored.
     */
    private void renewPlay() {
        this.renewTask = new RenewRequest(this.playId);
        this.renewTask.setRequestListener(this);
        this.renewTask.start(this.appContext);
    }

    /**
     * Sends a single UnbindRequest for the given session. A null playId is ignored without setting
     * the flag, so a later call with a real id can still go out.
     */
    public void unbindDevice(String playId, String appId, int unbindType, int unbindReason, String unbindMsg) {
        LOGGER.logDebug("unbindDevice playId:" + playId + " appId:" + appId + " send:" + unbindSent);
        if (playId == null) {
            return;
        }
        // The flag is set before the request starts, so repeated calls are dropped even if the
        // first request later fails.
        if (unbindSent) {
            return;
        }

        unbindSent = true;
        unbindTask = new UnbindRequest(playId, appId, unbindType, unbindReason, unbindMsg);
        unbindTask.setRequestListener(this);
        unbindTask.start(appContext);
    }

    /**
     * Searches the play configs from the last start response for the requested level and applies
     * its fps, resolution and bitrate to the engine. It returns false if the list is empty or has
     * no such level, leaving currentPlayLevel unchanged. With duplicate levels, the first match
     * wins.
     */
    public boolean changePlayLevel(int playLevel) {
        if (this.playConfigList == null || this.playConfigList.size() == 0) {
            LOGGER.logWarn("changePlayLevel error: playConfigList is empty");
            return false;
        }
        boolean foundLevel = false;
        for (int i = 0; i < this.playConfigList.size(); i++) {
            PlayConfig playConfig = this.playConfigList.get(i);
            if (playConfig != null && playConfig.getPlayLevel() == playLevel) {
                setFps(playConfig.getFps());
                setResolution(playConfig.getResolutionLevel());
                setBitrate(playConfig.getBitrate());
                this.currentPlayLevel = playLevel;
                LOGGER.logWarn("changePlayLevel success playLevel " + playLevel);
                foundLevel = true;
                break;
            }
        }
        if (!foundLevel) {
            LOGGER.logWarn("changePlayLevel error: not find playLevel " + playLevel);
            return false;
        }
        return true;
    }

    public int getCurrentPlayLevel() {
        return this.currentPlayLevel;
    }
    public String getPadCode() {
        return padCode;
    }

    public String getPlayId() {
        return playId;
    }

    public PlayQueueInfo getPlayQueueInfo() {
        return playQueueInfo;
    }

    public int getRenewKeepTime() {
        return renewKeepTime;
    }

    public int getRenewTipsTime() {
        return renewTipsTime;
    }

    public boolean hasQueueInfo() {
        return playQueueInfo != null;
    }

    /**
     * This is the handler for every listener proxy built in the setPlay*Listener methods. It finds
     * the method with the same name and parameter types declared on this class and calls it. Any
     * failure is logged, and the proxy call then returns null.
     */
    @Override
    public Object invoke(Object proxy, java.lang.reflect.Method method, Object[] args) throws Throwable {
        try {
            // The engine's first-frame callback has no method of the same name here. It is mapped
            // to onPlayStarted with the session's maximum play time, which starts the play-second
            // count.
            if ("onFirstFrameDrew".equals(method.getName())) {
                this.onPlayStarted(this.maxPlaySeconds);
            } else {
                // getDeclaredMethod only sees methods declared directly on SWPlayer2. A callback
                // whose name or signature does not match one of them throws here and ends up in
                // the catch below.
                java.lang.reflect.Method declaredMethod = getClass().getDeclaredMethod(method.getName(), method.getParameterTypes());
                return declaredMethod.invoke(this, args);
            }
        } catch (Throwable th) {
            LOGGER.logWarnThrowable("invoke method " + method.getName() + " failed", th);
        }
        return null;
    }

    public boolean isEnableQueue() {
        return enableQueue;
    }

    public boolean isGrayMode() {
        return this.playEngine.isGrayMode();
    }

    public boolean isVipPlay() {
        return vipPlay;
    }

    @Override
    public void onBitrateChanged(int newBitrate) {
        if (this.propertyChangedListener != null) {
            this.propertyChangedListener.onBitrateChanged(newBitrate);
        }
    }

    @Override
    public void onEncodeTypeChanged(int newEncodeType) {
        if (this.propertyChangedListener != null) {
            this.propertyChangedListener.onEncodeTypeChanged(newEncodeType);
        }
    }

    @Override
    public void onFpsChanged(int newFps) {
        if (this.propertyChangedListener != null) {
            this.propertyChangedListener.onFpsChanged(newFps);
        }
    }

    @Override
    public void onMaxIdrChanged(int newMaxIdr) {
        if (this.propertyChangedListener != null) {
            this.propertyChangedListener.onMaxIdrChanged(newMaxIdr);
        }
    }

    /**
     * Only a failed start request is handled. It keeps any queue position the server returned,
     * tells the listener through onPlayError (which also cancels the timer), and reports the error
     * code and message.
     */
    @Override
    public void onNetworkError(@NonNull BaseRequest req, @NonNull String error) {
        LOGGER.logWarn("onNetworkError:" + req + " error:" + error);
        if (req == startTask) {
            if (isEnableQueue()) {
                playQueueInfo = startTask.getQueueInfo();
            }
            onPlayError(-1, -1, req.getErrorCode(), req.getErrorMessage());
            statisticReporter.reportError(appContext, req.getErrorCode(), req.getErrorMessage());
        }
    }

    @Override
    public void onNetworkSuccess(@NonNull BaseRequest req) {
        if (req == startTask) {
            // playId is stored before the stop check so that disconnectIfNeeded has an id to
            // release.
            playId = startTask.getPlayId();
            // Stopped while the request ran: the device is handed back instead of played.
            if (playStopped) {
                disconnectIfNeeded();
                return;
            }
            padCode = startTask.getPadCode();
            maxPlaySeconds = startTask.getTryPlayTime();
            vipPlay = startTask.isVipPlay();
            // 显示续时提示时间
            renewTipsTime = startTask.getRenewTipsTime();
            // 续时时长
            renewKeepTime = startTask.getRenewKeepTime();
            // A null threshold array from the server keeps the previous thresholds.
            int[] reportThresholds = startTask.getPlayReportTime();
            if (reportThresholds != null) {
                this.reportThresholds = reportThresholds;
            }
            onRequestDeviceSuccess(padCode, startTask.getSessionId());
            // A property passed to startPlayPad is used as given. Otherwise a fresh
            // SWPlayerProperty is filled from the chosen config. If no config matches, it keeps
            // its own default values.
            SWPlayerProperty playerProperty = this.playerProperty;
            if (playerProperty == null) {
                // default
                playerProperty = new SWPlayerProperty();
                this.playConfigList = startTask.getPlayConfigs();
                PlayConfig playConfig;
                // VIP sessions take the PLAY_LEVEL_HIGH config, and other sessions take the one
                // flagged default. Both lookups also set currentPlayLevel, to PLAY_LEVEL_NONE when
                // nothing matches.
                if (vipPlay) {
                    playConfig = getHighPlayConfig();
                } else {
                    playConfig = getDefaultPlayConfig();
                }
                if (playConfig != null) {
                    playerProperty.setResolutionLevel(playConfig.getResolutionLevel());
                    playerProperty.setBitrate(playConfig.getBitrate());
                    playerProperty.setFps(playConfig.getFps());
                    playerProperty.setEnableAudio(playConfig.isEnableAudio());
                    playerProperty.setEncodeType(playConfig.getEncodeType());
                    playerProperty.setMaxIdr(playConfig.getMaxIdr());
                }
            } else {
                // from startPlayPad
                this.playConfigList = startTask.getPlayConfigs();
            }
            // Starts the engine with the package and connect info from the response, plus the
            // activity, data and extras saved by startPlayInternal.
            boolean isStartPlay = startPlay(
                    startTask.getPackageName(),
                    startTask.getConnectInfo(),
                    appActivity,
                    appData,
                    extraParams,
                    playerProperty
            );
            // A false result is reported through onPlayError posted to the main handler, not
            // called inline. The timer below is still armed, and onPlayError cancels it when the
            // post runs.
            if (!isStartPlay) {
                sHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPlayError(-1, -1, -1, "startPlay failed");
                    }
                });
            }

            // Cancelling a timer from an earlier start keeps two timers from counting and renewing
            // at the same time.
            if (playTimer != null) {
                playTimer.cancel();
            }
            // The int seconds are multiplied by a long, giving milliseconds. For example, 600
            // seconds gives 600000 ms, which is 600 one-second ticks.
            playTimer = new PlayTimer(maxPlaySeconds * TIME_SECOND);
            playTimer.start();
            statisticReporter.reportSession(playId, startTask.getPackageName(), padCode, startTask.getConnectInfo());
            statisticReporter.reportSimple(appContext, PlayStatReporter.reportCodeVideo);
        }
    }

    /**
     * Called for engine errors, failed start requests and a failed engine start. Before the first
     * frame it is logged as a start error that also records whether onPlayReady was reached. Every
     * path cancels the play timer.
     */
    @Override
    public void onPlayError(int type, int errorType, int error, String msg) {
        if (playStarted) {
            statisticReporter.reportPlayError(appContext, type, errorType, error, msg);
        } else {
            statisticReporter.reportStartError(appContext, playReady, type, errorType, error, msg);
        }
        if (this.playListener != null) {
            this.playListener.onPlayError(type, errorType, error, msg);
        }
        if (playTimer != null) {
            playTimer.cancel();
        }
    }

    @Override
    public void onPlayReady(boolean isPortrait) {
        if (this.playListener != null) {
            this.playListener.onPlayReady(isPortrait);
        }
        playReady = true;
    }

    @Override
    public void onPlayReconnectStart(int retryCount, int status, int errorFrom, int errorCode, String errorMessage) {
        if (this.playListener != null) {
            this.playListener.onPlayReconnectStart(retryCount, status, errorFrom, errorCode, errorMessage);
        }
        reconnectCount = retryCount;
        statisticReporter.reportReconnectStart(appContext, retryCount, status, errorFrom, errorCode, errorMessage);
    }

    @Override
    public void onPlayReconnectSuccess() {
        if (this.playListener != null) {
            this.playListener.onPlayReconnectSuccess();
        }
        statisticReporter.reportReconnectSuccess(appContext, reconnectCount);
        reconnectCount = 0;
    }

    @Override
    public void onPlayStarted(int playTime) {
        if (this.playListener != null) {
            this.playListener.onPlayStarted(playTime);
        }
        playStarted = true;
        // 开始计算播放时长，并上报日志
        playSeconds = 0;
        statisticReporter.reportSimple(appContext, PlayStatReporter.reportCodeSwitch);
    }

    @Override
    public void onPlayUICreated() {
        if (this.playListener != null) {
            this.playListener.onPlayUICreated();
        }
    }

    @Override
    public void onQualityLevelChanged(int newQualityLevel) {
        if (this.propertyChangedListener != null) {
            this.propertyChangedListener.onQualityLevelChanged(newQualityLevel);
        }
    }

    @Override
    public void onRemoteMessage(String msg) {
        if (this.playListener != null) {
            this.playListener.onRemoteMessage(msg);
        }
    }

    @Override
    public void onRequestDeviceSuccess(String padCode, String sessionId) {
        if (this.playListener != null) {
            this.playListener.onRequestDeviceSuccess(padCode, sessionId);
        }
    }

    @Override
    public void onResolutionLevelChanged(int videoWidth, int videoHeight) {
        if (this.propertyChangedListener != null) {
            this.propertyChangedListener.onResolutionLevelChanged(videoWidth, videoHeight);
        }
    }

    /**
     * Returns the listener's answer. When no listener is set, it returns false.
     */
    @Override
    public boolean onScreenOrientationChanged(boolean isPortrait) {
        if (this.playListener != null) {
            return this.playListener.onScreenOrientationChanged(isPortrait);
        }
        return false;
    }

    @Override
    public void onUpdateAVDetail(int videoBitrate, int audioBitrate, int videoFps, int audioFps) {
        if (this.realTimeListener != null) {
            this.realTimeListener.onUpdateAVDetail(videoBitrate, audioBitrate, videoFps, audioFps);
        }
    }

    @Override
    public void onUpdateNetworkDelay(int delay) {
        if (this.realTimeListener != null) {
            this.realTimeListener.onUpdateNetworkDelay(delay);
        }
    }

    @Override
    public void onUpdatePlayDetail(int type, int value1, int value2) {
        if (this.realTimeListener != null) {
            this.realTimeListener.onUpdatePlayDetail(type, value1, value2);
        }
    }

    /**
     * This only re-enables the engine through setEnablePlay(true). It does not start a session.
     */
    public void play() {
        setEnablePlay(true);
    }

    @Override
    public void sendBackKeyEvent() {
        this.playEngine.sendPadKey(IPlayEngine.PadKey.BACK);
    }

    public int sendData(int dataType, int subType, byte[] data, int offset, int length, int extra) {
        return this.playEngine.sendData(dataType, subType, data, offset, length, extra);
    }

    @Override
    public void sendHomeKeyEvent() {
        this.playEngine.sendPadKey(IPlayEngine.PadKey.HOME);
    }

    @Override
    public void sendMenuKeyEvent() {
        this.playEngine.sendPadKey(IPlayEngine.PadKey.MENU);
    }

    public void sendMessage(String domain, String message) {
        this.playEngine.sendMessage(domain, message);
    }

    public void sendPadKey(IPlayEngine.PadKey keyEvent) {
        this.playEngine.sendPadKey(keyEvent);
    }

    @Override
    public void setBitrate(int bitrate) {
        this.playEngine.setBitrate(bitrate);
    }

    public void setEnablePlay(boolean enablePlay) {
        this.playEngine.setEnablePlay(enablePlay);
    }

    public void setEnableQueue(boolean enableQueue) {
        this.enableQueue = enableQueue;
    }

    /**
     * Switches both the engine's statistics and this class's reporter, so the two stay in step.
     */
    public void setEnableStatistic(boolean enableStatistic) {
        this.playEngine.enableStatistic(enableStatistic);
        statisticReporter.setEnabled(enableStatistic);
    }

    @Override
    public void setFps(int fps) {
        this.playEngine.setFps(fps);
    }

    public void setGrayMode(boolean isGrayMode) {
        this.playEngine.setGrayMode(isGrayMode);
    }

    @Override
    public void setPlayListener(IPlayCallback.IPlayListener listener) {
        this.playListener = listener;
        Class<?> cls = SWPlayLoader.get().playListenerClass;
        PlayCallback.PlayListener proxyInstance = (PlayCallback.PlayListener) java.lang.reflect.Proxy.newProxyInstance(
                cls.getClassLoader(),
                new Class[]{cls},
                this);
        this.playEngine.setPlayListener(proxyInstance);
    }

    /**
     * Same proxy scheme as setPlayListener, built from the loader's property-changed interface.
     */
    @Override
    public void setPlayPropertyChangedListener(IPlayCallback.IPlayPropertyChangedListener listener) {
        this.propertyChangedListener = listener;
        Class<?> cls = SWPlayLoader.get().playPropertyChangedListenerClass;
        PlayCallback.PlayPropertyChangedListener proxyInstance = (PlayCallback.PlayPropertyChangedListener) java.lang.reflect.Proxy.newProxyInstance(
                cls.getClassLoader(),
                new Class[]{cls},
                this);
        this.playEngine.setPlayPropertyChangedListener(proxyInstance);
    }

    /**
     * Same proxy scheme as setPlayListener, built from the loader's real-time interface.
     */
    @Override
    public void setPlayRealTimeListener(IPlayCallback.IPlayRealTimeListener listener) {
        this.realTimeListener = listener;
        Class<?> cls = SWPlayLoader.get().playRealTimeListenerClass;
        PlayCallback.PlayRealTimeListener proxyInstance = (PlayCallback.PlayRealTimeListener) java.lang.reflect.Proxy.newProxyInstance(
                cls.getClassLoader(),
                new Class[]{cls},
                this);
        this.playEngine.setPlayRealTimeListener(proxyInstance);
    }

    public void setPlayRender(PlayFragment fragment) {
        this.playEngine.setPlayRender(fragment);
    }

    public void setPlayTimeListener(IPlayCallback.IPlayTimeListener listener) {
        this.playTimeListener = listener;
    }

    @Override
    public void setQuality(int qualityLevel) {
        this.playEngine.setQuality(qualityLevel);
    }

    @Override
    public void setResolution(int resolutionLevel) {
        this.playEngine.setResolution(resolutionLevel);
    }

    /**
     * Every start overload funnels into startPlayInternal. The startPlay and startPlayApp forms
     * pass no padCode and a play time of 0.
     */
    public boolean startPlay(Context context, String id) {
        return startPlayInternal(context, id, null, null, null, null, null, null, 0L, null);
    }

    public boolean startPlayApp(Context context, String packageName, String queuePlayId) {
        return startPlayInternal(context, null, packageName, null, null, null, queuePlayId, null, 0L, null);
    }

    /**
     * The startPlayPad overloads all reach the full startPlayPad below, which checks padCode and
     * stores the player property.
     */
    public boolean startPlayPad(Context context, String padCode, long maxPlaySeconds, SWPlayerProperty playerProperty) throws IllegalArgumentException {
        return startPlayPad(context, padCode, maxPlaySeconds, null, null, null, null, null, null, playerProperty, null);
    }

    @Override
    public void stopPlay() {
        this.playEngine.stopPlay();
        if (playTimer != null) {
            playTimer.cancel();
        }
        if (!playStopped) {
            sendLogEvent(appContext, playSeconds);
            statisticReporter.reportSimple(appContext, PlayStatReporter.reportCodeError);
        }
        // If the start request has not answered yet, playId is still null and nothing is sent.
        // onNetworkSuccess then sees playStopped and disconnects once the id arrives.
        disconnectIfNeeded();
        playStopped = true;
    }

    /**
     * Sends one DisconnectRequest per instance. A null playId returns before the flag is set, so a
     * disconnect can still be sent after the id is known.
     */
    private void disconnectIfNeeded() {
        LOGGER.logDebug("doDisconnectIfNeed playId:" + playId + " send:" + disconnectSent);
        if (playId == null) {
            return;
        }
        if (disconnectSent) {
            return;
        }

        disconnectSent = true;
        disconnectTask = new DisconnectRequest(playId);
        disconnectTask.setRequestListener(this);
        disconnectTask.start(appContext);
    }

    /**
     * Returns the first non-null config flagged default and records its level. If there is none,
     * it sets PLAY_LEVEL_NONE and returns null. An empty or null list returns null without
     * touching currentPlayLevel.
     */
    private PlayConfig getDefaultPlayConfig() {
        if (this.playConfigList == null || this.playConfigList.size() == 0) {
            return null;
        }

        for (int i = 0; i < this.playConfigList.size(); i++) {
            PlayConfig playConfig = this.playConfigList.get(i);
            if (playConfig != null && playConfig.isDefault()) {
                this.currentPlayLevel = playConfig.getPlayLevel();
                return playConfig;
            }
        }

        this.currentPlayLevel = PLAY_LEVEL_NONE;
        return null;
    }

    /**
     * Same search as getDefaultPlayConfig, but it matches PLAY_LEVEL_HIGH instead of the default
     * flag.
     */
    private PlayConfig getHighPlayConfig() {
        if (this.playConfigList == null || this.playConfigList.size() == 0) {
            return null;
        }

        for (int i = 0; i < this.playConfigList.size(); i++) {
            PlayConfig playConfig = this.playConfigList.get(i);
            if (playConfig != null && playConfig.getPlayLevel() == PLAY_LEVEL_HIGH) {
                this.currentPlayLevel = playConfig.getPlayLevel();
                return playConfig;
            }
        }
        this.currentPlayLevel = PLAY_LEVEL_NONE;

        return null;
    }

    @Override
    public PlayFragment getFragment() {
        return this.playEngine.getFragment();
    }

    public int sendData(int dataType, int subType, ByteBuffer byteBuffer, int offset, int length) {
        return this.playEngine.sendData(dataType, subType, byteBuffer, offset, length);
    }

    public void sendMessage(String message) {
        this.playEngine.sendMessage("", message);
    }

    public void setPlayRender(SWPlayerView playerView) {
        this.playEngine.setPlayRender(playerView);
    }

    public boolean startPlay(Context context, String id, String queuePlayId) {
        return startPlayInternal(context, id, null, null, null, null, queuePlayId, null, 0L, null);
    }

    public boolean startPlayApp(Context context, String packageName, String activity, String data, Map<String, String> extraParams, String queuePlayId) {
        return startPlayInternal(context, null, packageName, activity, data, extraParams, queuePlayId, null, 0L, null);
    }

    public boolean startPlayPad(Context context, String padCode, long playerSeconds) throws IllegalArgumentException {
        return startPlayPad(context, padCode, playerSeconds, null, null, null, null, null, null, null, null);
    }

    public boolean startPlay(Context context, String id, String activity, String data, Map<String, String> extraParams) {
        return startPlayInternal(context, id, null, activity, data, extraParams, null, null, 0L, null);
    }

    public boolean startPlayPad(Context context, String padCode, long playerSeconds, String packageName) throws IllegalArgumentException {
        return startPlayPad(context, padCode, playerSeconds, null, packageName, null, null, null, null, null, null);
    }

    /**
     * Saves the application context and the app launch arguments, then starts an asynchronous
     * PlayRequest. It returns true once the request is launched. The session result arrives later
     * in onNetworkSuccess or onNetworkError.
     */
    private boolean startPlayInternal(Context context,
                                      String appId,
                                      String packageName,
                                      String activity,
                                      String data,
                                      Map<String, String> extraParams,
                                      String queuePlayId,
                                      String padCode,
                                      long playerSeconds,
                                      String channelId) {
        // A second start while the request is still running is refused with false, and the stored
        // arguments stay unchanged.
        if (startTask != null && startTask.getStatus() == AsyncTask.Status.RUNNING) {
            return false;
        }
        if (context == null) {
            return false;
        }
        // Keeping the application context means later requests and log events do not hold on to
        // the caller's context.
        this.appContext = context.getApplicationContext();
        this.appActivity = activity;
        this.appData = data;
        this.extraParams = extraParams;
        startTask = new PlayRequest(appId, packageName, enableQueue, queuePlayId, padCode, playerSeconds, channelId);
        startTask.setRequestListener(this);
        // The enableQueue value is read when the request is built, so setEnableQueue must be
        // called before starting.
        startTask.start(context);
        statisticReporter.reportSimple(appContext, PlayStatReporter.reportCodeOpen);
        return true;
    }

    @Override
    public boolean startPlay(String packageName, String connectInfo, SWPlayerProperty playerProperty) {
        return startPlay(packageName, connectInfo, null, null, null, playerProperty);
    }

    public boolean startPlayPad(Context context, String padCode, long maxPlaySeconds, String appId, String activity, String data, Map<String, String> extraParams, String queuePlayId, SWPlayerProperty playerProperty) throws IllegalArgumentException {
       return startPlayPad(context, padCode, maxPlaySeconds, appId, null, activity, data, extraParams, queuePlayId, playerProperty, null);
    }

    @Override
    public boolean startPlay(String packageName, String connectInfo, String activity, String data, Map<String, String> extraParams, SWPlayerProperty playerProperty) {
        SWPlayProperty playProperty = new SWPlayProperty();
        playProperty.setQualityLevel(playerProperty.getQualityLevel());
        playProperty.setEncodeType(playerProperty.getEncodeType());
        playProperty.setResolutionLevel(playerProperty.getResolutionLevel());
        playProperty.setEnableAudio(playerProperty.isEnableAudio());
        playProperty.setBitrate(playerProperty.getBitrate());
        playProperty.setFps(playerProperty.getFps());
        playProperty.setMaxIdr(playerProperty.getMaxIdr());
        playProperty.setEnableAVDetail(playerProperty.isEnableAVDetail());
        playProperty.setEnableShowDelay(playerProperty.isEnableShowDelay());
        if (activity == null && data == null && extraParams == null) {
            return this.playEngine.startPlay(packageName, connectInfo, playProperty);
        } else {
            return this.playEngine.startPlay(packageName, connectInfo, activity, data, extraParams, playProperty);
        }
    }

    public boolean startPlayPad(Context context, String padCode, String packageName, long maxPlaySeconds, String channelId)  throws IllegalArgumentException {
        return startPlayPad(context, padCode, maxPlaySeconds, null, packageName, null, null, null, null, null, channelId);
    }

    /**
     * TextUtils.isEmpty rejects both null and an empty padCode. The player property is stored
     * before the request starts, so onNetworkSuccess will use it instead of the server configs.
     */
    public boolean startPlayPad(Context context,
                                String padCode,
                                long maxPlaySeconds,
                                String appId,
                                String packageName,
                                String activity,
                                String data,
                                Map<String, String> extraParams,
                                String queuePlayId,
                                SWPlayerProperty playerProperty, String channelId) throws IllegalArgumentException {
        if (TextUtils.isEmpty(padCode)) {
            throw new IllegalArgumentException("padCode can not be empty");
        }
        this.playerProperty = playerProperty;
        return startPlayInternal(context,
                appId,
                packageName,
                activity,
                data,
                extraParams,
                queuePlayId, padCode, maxPlaySeconds, channelId);
    }

    /**
     * Sends a log only when the count equals one of the thresholds exactly. For example, with
     * thresholds {15, 30, 60, 120}, reports go out at 15, 30, 60 and 120 seconds after the first
     * frame. While playSeconds is -1, none of the default values match.
     */
    private void sendPlayLogIfNeeded(int playSeconds) {
        if (reportThresholds == null) {
            return;
        }
        boolean shouldReport = false;
        for (int threshold : reportThresholds) {
            if (threshold == playSeconds) {
                shouldReport = true;
                break;
            }
        }
        if (shouldReport) {
            sendLogEvent(appContext, playSeconds);
        }
    }

    /**
     * Builds a single PlayEvent from the engine's statistics, the play duration, the package name,
     * the orientation, and device and network details, then sends it through EventReporter.
     * Nothing is sent if the engine or its statistics are missing.
     */
    private void sendLogEvent(Context context, int playSeconds) {
        if (playEngine == null) {
            return;
        }
        PlayStatisticV2 statisticV2 = playEngine.getStatisticV2();
        if (statisticV2 == null) {
            return;
        }
        LOGGER.logDebug("sendLogEvent playDuration: " + playSeconds);
        List<BaseEvent> events = new ArrayList<>();
        PlayEventData data = new PlayEventData();
        data.setStatistic(statisticV2);
        data.setPlayDuration(playSeconds);
        data.setPackageName(context.getPackageName());
        // Anything other than ORIENTATION_PORTRAIT, including undefined or square, is reported as
        // landscape.
        data.setOrientation(getOrientation() == Configuration.ORIENTATION_PORTRAIT ? "portrait" : "landscape");
        data.setModel(DeviceInfo.getModel());
        data.setOsVersion(DeviceInfo.getOsVersion());
        data.setBrand(DeviceInfo.getBrand());
        data.setDeviceId(DeviceInfo.getDeviceId(context));
        data.setNetworkType(NetworkInfo.getNetworkType(context));

        BaseEvent event = new PlayEvent();
        event.setData(data);
        events.add(event);
        EventReporter eventReporter = new EventReporter(events);
        eventReporter.send(context);
    }

    /**
     * A CountDownTimer with one-second ticks that runs for the session's allowed play time. It
     * drives renewals, the time-listener callbacks and the play-second count.
     */
    private class PlayTimer extends CountDownTimer {

        /**
         * This field counts ticks in steps of TIME_SECOND, not real elapsed time. It is reset to 0
         * after each renewal.
         */
        private long elapsedMillis = 0;

        PlayTimer(long millisInFuture) {
            super(millisInFuture, TIME_SECOND);
        }

        @Override
        public void onFinish() {
            LOGGER.logDebug("PlayTimer time out");
            if (playTimeListener != null) {
                playTimeListener.onPlayTimeOut();
            }
            if (playSeconds != -1) {
                playSeconds++;
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            elapsedMillis += TIME_SECOND;
            // 1 分钟发一次续时请求
            if (elapsedMillis >= TIME_MINUTE) {
                elapsedMillis = 0;
                renewPlay();
            }
            if (playTimeListener != null) {
                playTimeListener.onPlayTimeTick(millisUntilFinished);
            }

            // The count advances only after onPlayStarted has set it to 0. Before that it stays at
            // -1, and the threshold check below finds no match with the default values.
            if (playSeconds != -1) {
                playSeconds++;
            }
            sendPlayLogIfNeeded(playSeconds);
        }
    }
}
