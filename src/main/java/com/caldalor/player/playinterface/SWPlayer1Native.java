/*
 * Runs one cloud-play session by pairing a network device request with a native play engine. A
 * start call sends a PlayRequest. When it succeeds, the reply's ids and limits are stored, the
 * engine is started with either the caller's property or a server-chosen config, and a one-second
 * countdown of the allowed play time is started. That countdown renews the lease each minute and
 * counts played seconds for duration reports. Engine callbacks come back through dynamic proxies
 * whose calls `invoke` routes to the same-named methods here, and those methods pass them on to
 * the app's listeners. `playId`, `stopped`, `playTicks` and the `disconnectSent` and `unbindSent`
 * flags are shared across these paths so that stopping, disconnecting and reporting each happen
 * once per instance.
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
import com.caldalor.player.core.SWPlayEngine1;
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

public class SWPlayer1Native implements ISWPlayer, IPlayCallback.IPlayListener, IPlayCallback.IPlayRealTimeListener, IPlayCallback.IPlayPropertyChangedListener, InvocationHandler, BaseRequest.NetworkRequestListener {
    /**
     * One logger shared by every instance of this class.
     */
    private static final PlayLogger LOGGER = PlayLogger.get("SWPlayer1Native");

    public static final int UNBIND_TYPE_CLOUD_GAME_TIME_OVER = 0;   //时间到了

    public static final int PLAY_LEVEL_NONE = 0;
    public static final int PLAY_LEVEL_HIGH = 1;
    public static final int PLAY_LEVEL_MIDDLE = 2;
    public static final int PLAY_LEVEL_LOW = 3;

    public static final int UNBIND_REASON_EXIT_BY_UNKNOWN = -1;
    public static final int UNBIND_REASON_EXIT_BY_USER = 0;    //用户主动退出
    public static final int UNBIND_REASON_EXIT_BY_ERROR = 1;  //发生错误后退出
    public static final int UNBIND_REASON_EXIT_BY_TIME_OVER = 2;  //时间到后退出

    /**
     * Created once in the constructor and never replaced; every setter and key event below goes
     * straight to it.
     */
    private final IPlayEngine playEngine;
    private IPlayCallback.IPlayListener playListener;
    private IPlayCallback.IPlayRealTimeListener realTimeListener;
    private IPlayCallback.IPlayPropertyChangedListener propertyChangedListener;
    private IPlayCallback.IPlayTimeListener playTimeListener;
    private Context appContext;
    /**
     * Allowed play time in seconds. It starts at 600 and is replaced by the server's try-play time
     * on a successful start request; PlayTimer multiplies it by TIME_SECOND.
     */
    private int maxPlayTime = 600;
    private boolean vipPlay;
    private int renewTipsTime = 0;
    private int renewKeepTime = 0;
    private boolean enableQueue = false;

    private PlayRequest startRequest;
    private RenewRequest renewRequest;
    private DisconnectRequest disconnectRequest;
    private UnbindRequest unbindRequest;
    private String playId;
    private String padCode;
    private String channelId;
    private String sessionId;
    private PlayQueueInfo playQueueInfo;
    private String appActivity;
    private String appData;
    private Map<String, String> appExtras;

    /**
     * Quality configs from the last successful start reply; changePlayLevel and the default/high
     * lookups search it in list order.
     */
    private List<PlayConfig> playConfigList;
    private int currentPlayLevel;
    private PlayTimer playTimer;

    private boolean disconnectSent = false;
    private boolean unbindSent = false;
    /**
     * -1 also tells PlayTimer not to count yet, so time spent before the first frame is never
     * reported as play duration.
     */
    private int playTicks = -1;// 开始播放前为-1, 开始播放后每秒加1
    /**
     * Play-second values at which reportPlayDuration sends a duration log; the server reply may
     * replace them.
     */
    private int[] reportThresholds = {15, 30, 60, 120};
    private boolean playStarted = false;
    private boolean stopped = false;
    private boolean playReady = false;
    /**
     * Retry count from the latest reconnect start, kept so the reconnect-success report can
     * include it.
     */
    private int reconnectCount;
    /**
     * Property given through startPlayPad; when non-null, onNetworkSuccess uses it in place of a
     * server-chosen config.
     */
    private SWPlayerProperty playerProperty;

    private static final long TIME_SECOND = 1000;
    private static final long TIME_MINUTE = 1000 * 60;

    private PlayStatReporter playStats;

    /**
     * Main-thread handler, used to deliver the startPlay failure error on the UI looper.
     */
    private static Handler sHandler;
    static {
        // A load failure is only printed, so the class still loads; a missing library then
        // surfaces when the engine is built in the constructor, which wraps it.
        try {
            System.loadLibrary("play-engine");
        } catch (Exception | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
        // Created after the load attempt, so it exists even when the library failed to load.
        sHandler = new Handler(Looper.getMainLooper());
    }

    public SWPlayer1Native() throws SWPlayException {
        // Errors as well as exceptions are caught because a failed native load shows up as an
        // Error such as UnsatisfiedLinkError; both are rethrown as the checked SWPlayException.
        try {
            playEngine = new SWPlayEngine1();
            playStats = new PlayStatReporter();
        } catch (Exception e) {
            throw new SWPlayException(e);
        } catch (Error e) {
            throw new SWPlayException(e);
        }
    }

    /**
     * Falls back to portrait when there is no engine fragment or when reading its configuration
     * throws, so duration logs always get an orientation value.
     */
    private int getOrientation() {
        if (playEngine != null && playEngine.getFragment() != null) {
            try {
                return playEngine.getFragment().getResources().getConfiguration().orientation;
            } catch (Exception e) {
                return Configuration.ORIENTATION_PORTRAIT;
            }
        } else {
            return Configuration.ORIENTATION_PORTRAIT;
        }
    }

    /**
     * Each call replaces the previous RenewRequest field. PlayTimer calls this once per 60 ticks,
     * and the result is ignored in onNetworkSuccess.
     */
    private void renew() {
        renewRequest = new RenewRequest(playId);
        renewRequest.setRequestListener(this);
        // 每分钟续租
        renewRequest.start(appContext);
    }

    /**
     * Applies the first config in list order whose level matches, pushing its fps, resolution and
     * bitrate to the engine. For example, with levels [2, 1] and playLevel 1, the second entry is
     * applied. currentPlayLevel changes only on a match, and false means nothing was sent.
     */
    public boolean changePlayLevel(int playLevel) {
        if (playConfigList == null || playConfigList.size() == 0) {
            LOGGER.logDebug("changePlayLevel error: playConfigList is empty");
            return false;
        }
        for (int index = 0; index < playConfigList.size(); index++) {
            PlayConfig playConfig = playConfigList.get(index);
            if (playConfig != null && playConfig.getPlayLevel() == playLevel) {
                setFps(playConfig.getFps());
                setResolution(playConfig.getResolutionLevel());
                setBitrate(playConfig.getBitrate());
                currentPlayLevel = playLevel;
                LOGGER.logDebug("changePlayLevel success playLevel " + playLevel);
                return true;
            }
        }
        LOGGER.logDebug("changePlayLevel error: not find playLevel " + playLevel);
        return false;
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

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        try {
            if("onFirstFrameDrew".equals(method.getName())) {
                onPlayStarted(maxPlayTime);
                return null;
            } else {
                // getDeclaredMethod does not see inherited methods, so each engine callback needs
                // a method of the same signature declared in this class.
                return getClass().getDeclaredMethod(method.getName(), method.getParameterTypes()).invoke(this, args);
            }
        } catch (Throwable t) {
            LOGGER.logWarnThrowable("invoke method " + method.getName() + " failed", t);
            return null;
        }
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

    @Override
    public void onNetworkError(@NonNull BaseRequest request, @NonNull String error) {
        LOGGER.logDebug("onNetworkError:" + request + " error:" + error);
        if (request == startRequest) {
            // Queue info is only read from a failed start when queueing was enabled, letting the
            // caller see the queue position through getPlayQueueInfo.
            if (isEnableQueue()) {
                playQueueInfo = startRequest.getQueueInfo();
            }
            // The request's error code is passed as errorCode, with -1 for status and errorFrom.
            onPlayError(-1, -1, request.getErrorCode(), request.getErrorMessage());
            playStats.reportError(appContext, request.getErrorCode(), request.getErrorMessage());
        }
    }

    @Override
    public void onNetworkSuccess(@NonNull BaseRequest request) {
        if (request == startRequest) {
            // The ids are stored before the stopped check so that disconnectIfNeeded has a playId
            // and can return the device.
            playId = startRequest.getPlayId();
            padCode = startRequest.getPadCode();
            channelId = startRequest.getChannelId();
            sessionId = startRequest.getSessionId();
            // Stopped while the request ran: the device is handed back instead of played.
            if (stopped) {
                disconnectIfNeeded();
                return;
            }
            maxPlayTime = startRequest.getTryPlayTime();
            vipPlay = startRequest.isVipPlay();
            renewTipsTime = startRequest.getRenewTipsTime();
            renewKeepTime = startRequest.getRenewKeepTime();
            // A null threshold list from the server keeps the previous (default) thresholds.
            if (startRequest.getPlayReportTime() != null) {
                // Replaces the whole array, so a server list of, say, {30, 90} means only those
                // two seconds produce duration logs.
                reportThresholds = startRequest.getPlayReportTime();
            }

            // The listener hears of the device before the engine is started.
            onRequestDeviceSuccess(padCode, startRequest.getSessionId());

            SWPlayerProperty property = null;
            // A caller-given property wins, but the config list is still stored so changePlayLevel
            // works later.
            if (playerProperty != null) {
                property = playerProperty;
                playConfigList = startRequest.getPlayConfigs();
            } else {
                property = new SWPlayerProperty();
                playConfigList = startRequest.getPlayConfigs();
                PlayConfig playConfig = null;
                // VIP plays take the high-level config, others the one marked default; both
                // lookups also set currentPlayLevel. If neither is found, the new property keeps
                // its own defaults.
                if (vipPlay) {
                    playConfig = getHighPlayConfig();
                } else {
                    playConfig = getDefaultPlayConfig();
                }
                if (playConfig != null) {
                    property.setResolutionLevel(playConfig.getResolutionLevel());
                    property.setBitrate(playConfig.getBitrate());
                    property.setFps(playConfig.getFps());
                    property.setEnableAudio(playConfig.isEnableAudio());
                    property.setEncodeType(playConfig.getEncodeType());
                    property.setMaxIdr(playConfig.getMaxIdr());
                }
            }
            // Unlike the reply itself, a refused engine start does not stop the flow here: the
            // error is posted to the main thread and the timer and reports below still run.
            if (!startPlay(startRequest.getPackageName(), startRequest.getConnectInfo(), appActivity, appData, appExtras, property)) {
                sHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPlayError(-1, -1, -1, "startPlay failed");
                    }
                });
            }

            // Cancelling first keeps a second start reply from leaving two timers renewing and
            // ticking at once.
            if (playTimer != null) {
                playTimer.cancel();
            }

            // Seconds are converted to milliseconds as a long, so the default 600 becomes a 600000
            // ms countdown.
            playTimer = new PlayTimer(maxPlayTime * TIME_SECOND);
            playTimer.start();

            playStats.reportSession(playId, startRequest.getPackageName(), padCode, startRequest.getConnectInfo());
            playStats.reportSimple(appContext, PlayStatReporter.reportCodeVideo);
        } else if (request == disconnectRequest) {

        } else if (request == renewRequest) {
            return;
        }
    }

    @Override
    public void onPlayError(int status, int errorFrom, int errorCode, String errorMessage) {
        // Errors before the first frame are reported as start errors, with whether the engine had
        // reached ready; later ones are reported as play errors.
        if (playStarted) {
            playStats.reportPlayError(appContext, status, errorFrom, errorCode, errorMessage);
        } else {
            playStats.reportStartError(appContext, playReady, status, errorFrom, errorCode, errorMessage);
        }

        if (playListener != null) {
            playListener.onPlayError(status, errorFrom, errorCode, errorMessage);
        }

        // Stopping the countdown on any error also ends lease renewals.
        if (playTimer != null) {
            playTimer.cancel();
        }
    }

    @Override
    public void onPlayReady(boolean isPortrait) {
        if (playListener != null) {
            playListener.onPlayReady(isPortrait);
        }
        // Set after the listener call, so during that call a start error would still report
        // playReady as false.
        playReady = true;
    }

    @Override
    public void onPlayReconnectStart(int retryCount, int status, int errorFrom, int errorCode, String errorMessage) {
        if (playListener != null) {
            playListener.onPlayReconnectStart(retryCount, status, errorFrom, errorCode, errorMessage);
        }

        this.reconnectCount = retryCount;
        playStats.reportReconnectStart(appContext, retryCount, status, errorFrom, errorCode, errorMessage);
    }

    @Override
    public void onPlayReconnectSuccess() {
        if (playListener != null) {
            playListener.onPlayReconnectSuccess();
        }
        playStats.reportReconnectSuccess(appContext, reconnectCount);
        // Cleared so a later reconnect success without a start does not reuse this count.
        reconnectCount = 0;
    }

    @Override
    public void onPlayStarted(int maxPlayTime) {
        if (playListener != null) {
            playListener.onPlayStarted(maxPlayTime);
        }
        playStarted = true;
        // Starting from zero lets PlayTimer count seconds of play and match them against
        // reportThresholds.
        playTicks = 0;

        // 开始播放标识为“收到第一帧画面”
        playStats.reportSimple(appContext, PlayStatReporter.reportCodeSwitch);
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
        } else {
            return false;
        }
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
     * Only enables the engine; it does not send a device request.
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

    public void sendMessage(String newTopic, String jsonStr) {
        playEngine.sendMessage(newTopic, jsonStr);
    }

    @Override
    public void setBitrate(int bitrate) {
        playEngine.setBitrate(bitrate);
    }

    public void setEnablePlay(boolean enable) {
        playEngine.setEnablePlay(enable);
    }

    public void setEnableQueue(boolean enableQueue) {
        this.enableQueue = enableQueue;
    }

    public void setEnableStatistic(boolean enable) {
        playEngine.enableStatistic(enable);
        playStats.setEnabled(enable);
    }

    @Override
    public void setFps(int fps) {
        playEngine.setFps(fps);
    }

    public void setGrayMode(boolean isGray) {
        playEngine.setGrayMode(isGray);
    }

    @Override
    public void setPlayListener(IPlayCallback.IPlayListener playListener) {
        this.playListener = playListener;
        PlayCallback.PlayListener stub = (PlayCallback.PlayListener) Proxy.newProxyInstance(PlayCallback.PlayListener.class.getClassLoader(), new Class<?>[]{PlayCallback.PlayListener.class}, this);
        playEngine.setPlayListener(stub);
    }

    @Override
    public void setPlayPropertyChangedListener(IPlayCallback.IPlayPropertyChangedListener propertyChangedListener) {
        this.propertyChangedListener = propertyChangedListener;
        PlayCallback.PlayPropertyChangedListener stub = (PlayCallback.PlayPropertyChangedListener) Proxy.newProxyInstance(PlayCallback.PlayPropertyChangedListener.class.getClassLoader(), new Class<?>[]{PlayCallback.PlayPropertyChangedListener.class}, this);
        playEngine.setPlayPropertyChangedListener(stub);
    }

    @Override
    public void setPlayRealTimeListener(IPlayCallback.IPlayRealTimeListener realTimeListener) {
        this.realTimeListener = realTimeListener;
        PlayCallback.PlayRealTimeListener stub = (PlayCallback.PlayRealTimeListener) Proxy.newProxyInstance(PlayCallback.PlayRealTimeListener.class.getClassLoader(), new Class<?>[]{PlayCallback.PlayRealTimeListener.class}, this);
        playEngine.setPlayRealTimeListener(stub);
    }

    public void setPlayRender(PlayFragment fragment) {
        playEngine.setPlayRender(fragment);
    }

    /**
     * Not proxied: this listener is fed only by PlayTimer ticks and timeout, not by the engine.
     */
    public void setPlayTimeListener(IPlayCallback.IPlayTimeListener listener) {
        this.playTimeListener = listener;
    }

    @Override
    public void setQuality(int quality) {
        playEngine.setQuality(quality);
    }

    @Override
    public void setResolution(int resolution) {
        playEngine.setResolution(resolution);
    }

    @Override
    public void stopPlay() {
        playEngine.stopPlay();
        if (playTimer != null) {
            playTimer.cancel();
        }

        // 已经停止过就不再发送统计数据
        if (!stopped) {
            // playTicks is still -1 if the first frame never came, so such a stop logs -1 as the
            // duration.
            sendPlayDurationLog(appContext, playTicks);
            playStats.reportSimple(appContext, PlayStatReporter.reportCodeError);
        }

        disconnectIfNeeded();
        // Set after the disconnect attempt. If the start request is still running, its success
        // handler later sees this flag and disconnects instead of playing.
        stopped = true;
    }

    /**
     * Ignores a null playId and sends at most one unbind per instance, even if the later request
     * fails.
     */
    public void unbindDevice(String playId, String appId, int type, int reason, String message) {
        LOGGER.logDebug("unbindDevice playId:" + playId + " appId:" + appId + " send:" + unbindSent);
        if (playId == null)
            return;

        if (unbindSent)
            return;

        unbindSent = true;
        unbindRequest = new UnbindRequest(playId, appId, type, reason, message);
        unbindRequest.setRequestListener(this);
        unbindRequest.start(appContext);
    }

    /**
     * Needs the playId from a successful start reply; without one nothing is sent. The flag is set
     * before the request starts, so a failed disconnect is not retried.
     */
    private void disconnectIfNeeded() {
        LOGGER.logDebug("doDisconnectIfNeed playId:" + playId + " send:" + disconnectSent);
        if (playId == null)
            return;

        if (disconnectSent)
            return;

        disconnectSent = true;
        disconnectRequest = new DisconnectRequest(playId);
        // The session id is attached only when the server reply carried a non-empty channel id.
        if (!TextUtils.isEmpty(channelId)) {
            disconnectRequest.setSessionId(sessionId);
            LOGGER.logDebug("doDisconnectIfNeed channelId:" + channelId + " sessionId:" + sessionId);
        }
        disconnectRequest.setRequestListener(this);
        disconnectRequest.start(appContext);
    }

    /**
     * Returns the first non-null config marked default and records its level. If none is marked,
     * the level is reset to PLAY_LEVEL_NONE; an empty or null list returns null without touching
     * the level.
     */
    private PlayConfig getDefaultPlayConfig() {
        if (playConfigList == null || playConfigList.size() == 0) {
            return null;
        }
        for (int index = 0; index < playConfigList.size(); index++) {
            PlayConfig playConfig = playConfigList.get(index);
            if (playConfig != null && playConfig.isDefault()) {
                currentPlayLevel = playConfig.getPlayLevel();
                return playConfig;
            }
        }
        currentPlayLevel = PLAY_LEVEL_NONE;
        return null;
    }

    /**
     * Same as getDefaultPlayConfig but matches PLAY_LEVEL_HIGH, with the same side effect on
     * currentPlayLevel.
     */
    private PlayConfig getHighPlayConfig() {
        if (playConfigList == null || playConfigList.size() == 0) {
            return null;
        }
        for (int index = 0; index < playConfigList.size(); index++) {
            PlayConfig playConfig = playConfigList.get(index);
            if (playConfig != null && playConfig.getPlayLevel() == PLAY_LEVEL_HIGH) {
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

    public void sendMessage(String msg) {
        // Sends with an empty topic through the two-argument engine call.
        playEngine.sendMessage("", msg);
    }

    public void setPlayRender(SWPlayerView playerView) {
        playEngine.setPlayRender(playerView);
    }

    /**
     * Device-request entry points: each overload below fills the unused startPlayInternal
     * arguments with null, or 0 for play time, so only the given fields reach PlayRequest.
     */
    public boolean startPlay(Context context, String appId) {
        return startPlayInternal(context, appId, null, null, null, null, null, null, 0, null);
    }

    public boolean startPlayApp(Context context, String packageName, String queueId) {
        return startPlayInternal(context, null,
                packageName, null, null, null, queueId, null, 0, null);
    }

    /**
     * Pad overloads route through the full startPlayPad, which checks padCode and records the
     * property.
     */
    public boolean startPlayPad(Context context, String padCode, long playTime, SWPlayerProperty property) throws IllegalArgumentException {
        return startPlayPad(context, padCode, playTime, null, null, null, null, null, null, property, null);
    }

    public boolean startPlay(Context context, String appId, String queueId) {
        return startPlayInternal(context, appId, null, null, null, null, queueId, null, 0, null);
    }

    public boolean startPlayApp(Context context, String packageName, String activity, String data, Map<String, String> extras, String queueId) {
        return startPlayInternal(context, null,
                packageName, activity, data, extras, queueId, null, 0, null);
    }

    public boolean startPlayPad(Context context, String padCode, long playTime) throws IllegalArgumentException {
        return startPlayPad(context, padCode, playTime, null, null, null, null, null, null, null, null);
    }

    public boolean startPlay(Context context, String appId, String activity, String data, Map<String, String> extras) {
        return startPlayInternal(context, appId, null, activity, data, extras, null, null, 0, null);
    }

    public boolean startPlayPad(Context context, String padCode, long playTime, String packageName) throws IllegalArgumentException {
        return startPlayPad(context, padCode, playTime, null, packageName, null, null, null, null, null, null);
    }

    /**
     * Argument order matters: appId and packageName are handed to PlayRequest as they stand.
     * activity, data and extras are kept for startPlay once the device reply arrives.
     */
    private boolean startPlayInternal(Context context, String appId, String packageName, String activity, String data, Map<String, String> extras, String queueId, String padCode, long playTime, String channelId) {
        // A start is refused while the previous request is still running, and also when context is
        // null. True means the request was sent, not that play began.
        if (startRequest != null && startRequest.getStatus() == AsyncTask.Status.RUNNING) {
            return false;
        } else if (context != null) {
            // The application context is kept rather than the given one because it is used later
            // by timers and network callbacks.
            appContext = context.getApplicationContext();
            appActivity = activity;
            appData = data;
            appExtras = extras;
            startRequest = new PlayRequest(appId, packageName, enableQueue, queueId, padCode, playTime, channelId);
            startRequest.setRequestListener(this);
            // The request is started with the caller's context, while the stored copy is the
            // application context.
            startRequest.start(context);

            // 开始请求播放（发起唤醒）
            playStats.reportSimple(appContext, PlayStatReporter.reportCodeOpen);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean startPlay(String packageName, String connectInfo, SWPlayerProperty property) {
        return startPlay(packageName, connectInfo, null, null, null, property);
    }

    public boolean startPlayPad(Context context, String padCode, long playTime, String appId, String activity, String data, Map<String, String> extras, String queueId, SWPlayerProperty property) throws IllegalArgumentException {
        return startPlayPad(context, padCode, playTime, appId, null, activity, data, extras, queueId, property, null);
    }

    @Override
    public boolean startPlay(String packageName, String connectInfo, String activity, String data, Map<String, String> extras, SWPlayerProperty property) {
        SWPlayProperty playProperty = new SWPlayProperty();
        playProperty.setQualityLevel(property.getQualityLevel());
        playProperty.setEncodeType(property.getEncodeType());
        playProperty.setResolutionLevel(property.getResolutionLevel());
        playProperty.setEnableAudio(property.isEnableAudio());
        playProperty.setBitrate(property.getBitrate());
        playProperty.setFps(property.getFps());
        playProperty.setMaxIdr(property.getMaxIdr());
        playProperty.setEnableAVDetail(property.isEnableAVDetail());
        playProperty.setEnableShowDelay(property.isEnableShowDelay());

        // The longer engine call is used if any of activity, data or extras is set; otherwise the
        // short form is used.
        if (data != null || activity != null || extras != null) {
            return playEngine.startPlay(packageName, connectInfo, activity, data, extras, playProperty);
        } else {
            return playEngine.startPlay(packageName, connectInfo, playProperty);
        }
    }

    public boolean startPlayPad(Context context, String padCode, String packageName, long playTime, String channelId) throws IllegalArgumentException {
        return startPlayPad(context, padCode, playTime, null, packageName, null, null, null, null, null, channelId);
    }

    public boolean startPlayPad(Context context, String padCode, long playTime, String appId, String packageName, String activity, String data, Map<String, String> extras, String queueId, SWPlayerProperty property, String channelId) throws IllegalArgumentException {
        // An empty padCode throws before any state changes. Otherwise the property, null included,
        // replaces playerProperty, so a later call without one goes back to server-chosen configs.
        if (TextUtils.isEmpty(padCode)) {
            throw new IllegalArgumentException("padCode can not be empty");
        } else {
            playerProperty = property;
            return startPlayInternal(context, appId, packageName, activity, data, extras, queueId, padCode, playTime, channelId);
        }
    }

    // 处理游戏时间
    private class PlayTimer extends CountDownTimer {
        /**
         * Milliseconds since the last renewal; reset to zero on each renewal.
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

            // The final second is counted here as well, but no threshold check runs on finish.
            if (playTicks != -1) {
                playTicks++;
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            elapsedMillis += TIME_SECOND;

            // After 60 one-second ticks, elapsedMillis reaches 60000, so the lease is renewed and
            // the count restarts.
            if (elapsedMillis >= TIME_MINUTE) {
                elapsedMillis = 0;
                renew();
            }

            if (playTimeListener != null) {
                playTimeListener.onPlayTimeTick(millisUntilFinished);
            }

            // Counting starts only once onPlayStarted has set playTicks to 0, so the first tick
            // after the first frame makes it 1.
            if (playTicks != -1) {
                playTicks++;
            }

            // With the default thresholds, duration logs go out at 15, 30, 60 and 120 seconds of
            // play.
            reportPlayDuration(playTicks);
        }
    }

    /**
     * Needs an exact match between ticks and a threshold. The loop breaks at the first match, so a
     * repeated threshold still sends a single log for that second.
     */
    private void reportPlayDuration(int ticks) {
        if (reportThresholds == null) {
            return;
        }
        for (int threshold : reportThresholds) {
            if (threshold == ticks) {
                sendPlayDurationLog(appContext, ticks);
                break;
            }
        }
    }

    private void sendPlayDurationLog(Context context, int playTime) {
        // Nothing is sent unless the engine can supply its statistics snapshot.
        if (playEngine == null) {
            return;
        }
        PlayStatisticV2 playStatistic = playEngine.getStatisticV2();
        if (playStatistic == null) {
            return;
        }
        LOGGER.logDebug("sendLogEvent playDuration: " + playTime);

        List<BaseEvent> playEvents = new ArrayList<>();

        PlayEventData playEventData = new PlayEventData();
        playEventData.setStatistic(playStatistic);
        playEventData.setPlayDuration(playTime);
        playEventData.setPackageName(context.getPackageName());
        // Any orientation other than portrait, including an undefined one, is labelled landscape.
        playEventData.setOrientation(getOrientation() == Configuration.ORIENTATION_PORTRAIT ? "portrait" : "landscape");
        playEventData.setModel(DeviceInfo.getModel());
        playEventData.setOsVersion(DeviceInfo.getOsVersion());
        playEventData.setBrand(DeviceInfo.getBrand());
        playEventData.setDeviceId(DeviceInfo.getDeviceId(context));
        playEventData.setNetworkType(NetworkInfo.getNetworkType(context));

        BaseEvent playEvent = new PlayEvent();
        playEvent.setData(playEventData);
        playEvents.add(playEvent);

        // Each call sends a batch holding this one event.
        EventReporter eventReporter = new EventReporter(playEvents);
        eventReporter.send(context);
    }
}
