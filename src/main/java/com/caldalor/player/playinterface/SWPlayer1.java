/*
 * SWPlayer1 runs one cloud-play session on a remote device. It sends a PlayRequest to get the
 * device, and when the request succeeds it picks stream settings from the server's configs and
 * starts the IPlayEngine that SWPlayLoader provides. Engine callbacks come back through dynamic
 * proxies: invoke dispatches each one by name to the matching method here, and those methods pass
 * it to the app listeners and to the statistics reporter. A PlayTimer counts down the granted play
 * time, renews the session every minute and sends play logs at preset durations. stopPlay sends at
 * most one disconnect per instance, guarded by disconnectSent.
 */
package com.caldalor.player.playinterface;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.caldalor.player.core.IPlayEngine;
import com.caldalor.player.core.PlayCallback.PlayListener;
import com.caldalor.player.core.PlayCallback.PlayPropertyChangedListener;
import com.caldalor.player.core.PlayCallback.PlayRealTimeListener;
import com.caldalor.player.core.PlayFragment;
import com.caldalor.player.core.PlayStatisticV2;
import com.caldalor.player.core.SWPlayProperty;
import com.caldalor.player.core.view.SWPlayerView;
import com.caldalor.player.playinterface.IPlayCallback.IPlayListener;
import com.caldalor.player.playinterface.IPlayCallback.IPlayPropertyChangedListener;
import com.caldalor.player.playinterface.IPlayCallback.IPlayRealTimeListener;
import com.caldalor.player.playinterface.IPlayCallback.IPlayTimeListener;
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

public class SWPlayer1 implements ISWPlayer, IPlayListener, IPlayRealTimeListener, IPlayPropertyChangedListener,
    InvocationHandler, BaseRequest.NetworkRequestListener {

  /**
   * Compared against PlayConfig.getPlayLevel(); findHighPlayLevel looks for PLAY_LEVEL_HIGH when
   * the session is VIP.
   */
  public static final int PLAY_LEVEL_HIGH = 1;
  public static final int PLAY_LEVEL_MIDDLE = 2;
  public static final int PLAY_LEVEL_LOW = 3;
  //未配置
  public static final int PLAY_LEVEL_NONE = 0;

  //用户主动退出云手机
  public static final int UNBIND_REASON_EXIT_BY_USER = 0;
  //出错导致的退出云手机
  public static final int UNBIND_REASON_EXIT_BY_ERROR = 1;
  //云手机剩余游玩时间用完导致的退出
  public static final int UNBIND_REASON_EXIT_BY_TIME_OVER = 2;
  /**
   * Unbind reasons are passed unchanged to UnbindRequest as the unbindReason argument of
   * unbindDevice.
   */
  public static final int UNBIND_REASON_EXIT_BY_UNKNOWN = -1;

  public static final int UNBIND_TYPE_CLOUD_GAME_TIME_OVER = 0;
  /**
   * Timer units in milliseconds: PlayTimer ticks once per TIME_SECOND and renews after it has
   * added up TIME_MINUTE.
   */
  private static final long TIME_SECOND = 1 * 1000L;
  private static final long TIME_MINUTE = 60 * TIME_SECOND;

  private static final PlayLogger LOGGER = PlayLogger.get("SWPlayer1");
  /**
   * Main-looper handler, so a startPlay failure reported from onNetworkSuccess reaches the
   * listeners on the main thread.
   */
  private static Handler sHandler = new Handler(Looper.getMainLooper());

  /**
   * Application context saved by startPlayInternal; it is null until the first start attempt and
   * is then used for every request and statistics report.
   */
  @Nullable
  private Context context;
  /**
   * Engine created by reflection in the constructor; control calls, key events and data sends go
   * directly to it.
   */
  private final IPlayEngine playEngine;

  /**
   * App listeners; every forwarding callback checks them for null, so any of them may be left
   * unset.
   */
  @Nullable
  private IPlayListener playListener;
  @Nullable
  private IPlayRealTimeListener realTimeListener;
  @Nullable
  private IPlayPropertyChangedListener propertyChangedListener;

  private PlayStatReporter statisticsReporter;

  //游戏相关信息
  @Nullable
  private String sessionTag;
  /**
   * Saved by startPlayInternal and only used later in onNetworkSuccess, when the engine's
   * startPlay is called.
   */
  @Nullable
  private String sessionValue;
  @Nullable
  private Map<String, String> launchParams;

  //游玩id
  @Nullable
  private String playId;
  //设备名
  @Nullable
  private String padCode;
  //游玩时间，单位秒
  private int playTimeoutSeconds = 10 * 60;
  //是否vip游戏
  private boolean vipPlay = false;
  /**
   * Filled from the server's response and searched by changePlayLevel, findDefaultPlayLevel and
   * findHighPlayLevel.
   */
  @Nullable
  private List<PlayConfig> playConfigList;
  //续时的提醒时间
  private int renewTipsTime = 0;
  //续时时间
  private int renewKeepTime = 0;
  //自定义属性
  @Nullable
  private SWPlayerProperty playerProperty;
  //续时定时任务
  @Nullable
  private PlayTimer playTimer;

  /**
   * Request references kept so the network callbacks can tell by identity which request finished;
   * only startPlayRequest leads to any action.
   */
  @Nullable
  private RenewRequest renewRequest;
  @Nullable
  private PlayRequest startPlayRequest;
  @Nullable
  private DisconnectRequest disconnectRequest;
  @Nullable
  private UnbindRequest unbindRequest;
  /**
   * Retry count from the latest reconnect start; it is reported with the reconnect success and
   * then reset to 0.
   */
  private int reconnectCount;
  //是否开启排队模式
  private boolean enableQueue = false;
  //是否成功发送了disconnect值，一次游戏启动只会调一次
  private boolean disconnectSent = false;
  //是否成功发送了unbind值，一次游戏启动只会调一次
  private boolean unbindSent = false;
  /**
   * Queue information is read only from a failed start request while queue mode is on.
   */
  @Nullable
  private PlayQueueInfo playQueueInfo;
  //默认的当前是什么清晰度
  private int currentPlayLevel;
  //默认需要上报日志的游玩时长
  private int[] presetDurations = new int[]{15, 30, 60, 120};
  //已播放的时长，计时器每秒加一
  private int playedSeconds = -1;

  /**
   * playStartedFlag decides whether errors are reported as start errors or play errors;
   * stoppedFlag is set by stopPlay and never cleared.
   */
  private boolean playStartedFlag = false;
  private boolean stoppedFlag = false;
  //播放器启动成功
  private boolean readyFlag = false;

  /**
   * Any Exception or Error from the loader or from the reflective instantiation is wrapped in
   * SWPlayException, so callers handle a single type and no instance exists without an engine.
   */
  public SWPlayer1() throws SWPlayException {
    try {
      //创建播放引擎
      playEngine = (IPlayEngine) SWPlayLoader.get().engine1Class.newInstance();
      statisticsReporter = new PlayStatReporter();
    } catch (Exception e) {
      throw new SWPlayException(e);
    } catch (Error error) {
      throw new SWPlayException(error);
    }
  }

  /**
   * Falls back to portrait when there is no fragment or when reading its resources throws.
   */
  private int getOrientation() {
    if (playEngine == null || playEngine.getFragment() == null) {
      return Configuration.ORIENTATION_PORTRAIT;
    }

    try {
      PlayFragment fragment = playEngine.getFragment();
      Resources resources = fragment.getResources();
      Configuration config = resources.getConfiguration();
      return config.orientation;
    } catch (Exception ignore) {
      return Configuration.ORIENTATION_PORTRAIT;
    }
  }

  /**
   * Each call creates a new RenewRequest for the current playId and replaces the previous
   * reference; its result reaches onNetworkSuccess or onNetworkError, where it matches no branch.
   */
  private void renewPlay() {
    renewRequest = new RenewRequest(playId);
    renewRequest.setRequestListener(this);
    renewRequest.start(context);
  }

  /**
   * Scans for the first config with the requested level, applies its fps, resolution and bitrate
   * to the engine, and records the level. If the list is empty or nothing matches, it returns
   * false and changes nothing; for example, level 2 with configs only for levels 1 and 3 returns
   * false.
   */
  public boolean changePlayLevel(int playLevel) {
    if (playConfigList == null || playConfigList.size() == 0) {
      LOGGER.logWarn("changePlayLevel error: playConfigList is empty");
      return false;
    }
    //set configs
    for (int i = 0; i < playConfigList.size(); i++) {
      PlayConfig playConfig = playConfigList.get(i);
      if (playConfig != null && playConfig.getPlayLevel() == playLevel) {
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

  public int getCurrentPlayLevel() {
    return currentPlayLevel;
  }

  @Override
  public PlayFragment getFragment() {
    return playEngine.getFragment();
  }

  @Nullable
  public String getPadCode() {
    return padCode;
  }

  @Nullable
  public String getPlayId() {
    return playId;
  }

  @Nullable
  public PlayQueueInfo getPlayQueueInfo() {
    return playQueueInfo;
  }

  public int getRenewKeepTime() {
    return renewKeepTime;
  }

  public int getRenewTipsTime() {
    return renewTipsTime;
  }

  /**
   * True once queue information has been stored from a failed start request in queue mode.
   */
  public boolean hasQueueInfo() {
    if (playQueueInfo == null) {
      return false;
    }
    return true;
  }

  /**
   * Handles all three engine listener proxies. It finds a method with the same name and parameter
   * types declared directly on this class and calls it on this object. Any failure, including no
   * such method, is logged and swallowed, and null is returned.
   */
  @Override
  public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
    try {
      if (!"onFirstFrameDrew".equals(method.getName())) {
        return getClass()
            .getDeclaredMethod(method.getName(), method.getParameterTypes())
            .invoke(this, args);
      } else {
        // The engine's first-frame event has no counterpart here, so it is treated as play start,
        // with the granted play time as its argument.
        onPlayStarted(playTimeoutSeconds);
      }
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
  public void onMaxIdrChanged(int maxIdrValue) {
    if (propertyChangedListener != null) {
      propertyChangedListener.onMaxIdrChanged(maxIdrValue);
    }
  }

  //点击开始游戏后返回错误
  @Override
  public void onNetworkError(@NonNull BaseRequest request, @NonNull String message) {
    LOGGER.logWarn("onNetworkError:" + request + " error:" + message);
    // Only a failure of the current start request is handled; renew, disconnect and unbind
    // failures are only logged. Type and subtype are -1 because the error came from the server
    // request, not the engine, and onPlayError also cancels any running timer.
    if (request == startPlayRequest) {
      if (isEnableQueue()) {
        //排队模式下获取排队信息
        playQueueInfo = startPlayRequest.getQueueInfo();
      }
      //开始游戏的回调
      onPlayError(-1, -1, request.getErrorCode(), request.getErrorMessage());
      statisticsReporter.reportError(context, request.getErrorCode(), request.getErrorMessage());
    }
  }

  //点击开始游戏后成功返回
  @Override
  public void onNetworkSuccess(@NonNull BaseRequest request) {
    if (request == startPlayRequest) {
      // playId is read before the stop check so that disconnectIfNeeded has an id to release when
      // the session was stopped during the request.
      playId = startPlayRequest.getPlayId();
      // Stopped while the request ran: the device is handed back instead of played.
      if (stoppedFlag) {
        disconnectIfNeeded();
        return;
      }
      padCode = startPlayRequest.getPadCode();
      // Server values replace the defaults: try-play seconds, VIP flag and renew timings;
      // presetDurations changes only if the server sends a list.
      playTimeoutSeconds = startPlayRequest.getTryPlayTime();
      vipPlay = startPlayRequest.isVipPlay();
      renewTipsTime = startPlayRequest.getRenewTipsTime();
      renewKeepTime = startPlayRequest.getRenewKeepTime();
      if (startPlayRequest.getPlayReportTime() != null) {
        presetDurations = startPlayRequest.getPlayReportTime();
      }
      onRequestDeviceSuccess(padCode, startPlayRequest.getSessionId());

      //设置playerProperty
      SWPlayerProperty property = playerProperty;
      if (property != null) {
        //用户设置了播放属性，以用户为准
        playConfigList = startPlayRequest.getPlayConfigs();
      } else {
        property = new SWPlayerProperty();
        playConfigList = startPlayRequest.getPlayConfigs();
        PlayConfig config = null;
        // VIP sessions take the PLAY_LEVEL_HIGH config and others take the one marked default;
        // both lookups also set currentPlayLevel. With no match, the property keeps
        // SWPlayerProperty's own defaults.
        if (vipPlay) {
          config = findHighPlayLevel();
        } else {
          config = findDefaultPlayLevel();
        }
        if (config != null) {
          property.setResolutionLevel(config.getResolutionLevel());
          property.setBitrate(config.getBitrate());
          property.setFps(config.getFps());
          property.setEnableAudio(config.isEnableAudio());
          property.setEncodeType(config.getEncodeType());
          property.setMaxIdr(config.getMaxIdr());
        }
      }

      boolean ret = startPlay(startPlayRequest.getPackageName(), startPlayRequest.getConnectInfo(), sessionTag,
          sessionValue, launchParams, property);
      // A failed engine start is reported on the main thread; the timer and statistics below are
      // still set up.
      if (!ret) {
        sHandler.post(new Runnable() {
              @Override
              public void run() {
                onPlayError(-1, -1, -1, "startPlay failed");
              }
            }
        );
      }

      // Cancelling the old timer keeps a single countdown running. The new one lasts
      // playTimeoutSeconds; for example, 600 seconds gives 600000 ms, ticking once per second.
      if (playTimer != null) {
        playTimer.cancel();
      }
      playTimer = new PlayTimer(playTimeoutSeconds * TIME_SECOND);
      playTimer.start();

      //开启统计
      statisticsReporter.reportSession(playId, startPlayRequest.getPackageName(), padCode,
          startPlayRequest.getConnectInfo());
      statisticsReporter.reportSimple(context, PlayStatReporter.reportCodeVideo);
    }
  }

  @Override
  public void onPlayError(int errorType, int subErrorType, int errorCode, String desc) {
    if (playStartedFlag) {
      statisticsReporter.reportPlayError(context, errorType, subErrorType, errorCode, desc);
    } else {
      statisticsReporter.reportStartError(context, readyFlag, errorType, subErrorType, errorCode, desc);
    }

    if (playListener != null) {
      playListener.onPlayError(errorType, subErrorType, errorCode, desc);
    }

    if (playTimer != null) {
      playTimer.cancel();
    }
  }

  @Override
  public void onPlayReady(boolean isPortrait) {
    if (playListener != null) {
      playListener.onPlayReady(isPortrait);
    }
    // Set whatever isPortrait is; it only records that the callback arrived.
    readyFlag = true;
  }

  @Override
  public void onPlayReconnectStart(int retryCount, int status, int errorFrom, int errorCode,
      String errorMessage) {
    if (playListener != null) {
      playListener.onPlayReconnectStart(retryCount, status, errorFrom, errorCode, errorMessage);
    }
    // Stored so that the matching success report can include how many retries were needed.
    reconnectCount = retryCount;
    statisticsReporter.reportReconnectStart(context, retryCount, status, errorFrom, errorCode,
        errorMessage);
  }

  @Override
  public void onPlayReconnectSuccess() {
    if (playListener != null) {
      playListener.onPlayReconnectSuccess();
    }
    statisticsReporter.reportReconnectSuccess(context, reconnectCount);
    reconnectCount = 0;
  }

  @Override
  public void onPlayStarted(int playTime) {
    if (playListener != null) {
      playListener.onPlayStarted(playTime);
    }
    playStartedFlag = true;
    // Starting from 0 turns on the per-second counting in PlayTimer, which leaves the value alone
    // while it is -1.
    playedSeconds = 0;
    statisticsReporter.reportSimple(context, PlayStatReporter.reportCodeSwitch);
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
  public void onUpdateNetworkDelay(int networkDelay) {
    if (realTimeListener != null) {
      realTimeListener.onUpdateNetworkDelay(networkDelay);
    }
  }

  @Override
  public void onUpdatePlayDetail(int type, int value1, int value2) {
    if (realTimeListener != null) {
      realTimeListener.onUpdatePlayDetail(type, value1, value2);
    }
  }


  /**
   * Same as setEnablePlay(true) on the engine.
   */
  public void play() {
    //开始播放数据
    setEnablePlay(true);
  }

  @Override
  public void sendBackKeyEvent() {
    playEngine.sendBackKeyEvent();
  }

  public int sendData(int dataType, int subType, byte[] data, int offset, int length, int extra) {
    return playEngine.sendData(dataType, subType, data, offset, length, extra);
  }

  public int sendData(int dataType, int subType, ByteBuffer buffer, int offset, int length) {
    return playEngine.sendData(dataType, subType, buffer, offset, length);
  }

  @Override
  public void sendHomeKeyEvent() {
    playEngine.sendHomeKeyEvent();
  }

  @Override
  public void sendMenuKeyEvent() {
    playEngine.sendMenuKeyEvent();
  }

  public void sendMessage(String namespace, String data) {
    playEngine.sendMessage(namespace, data);
  }

  public void sendMessage(String data) {
    // Uses an empty namespace.
    playEngine.sendMessage("", data);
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

  /**
   * Turns both the engine's statistics and the local reporter on or off together.
   */
  public void setEnableStatistic(boolean enable) {
    playEngine.enableStatistic(enable);
    statisticsReporter.setEnabled(enable);
  }

  @Override
  public void setFps(int fps) {
    playEngine.setFps(fps);
  }

  public void setGrayMode(boolean value) {
    playEngine.setGrayMode(value);
  }

  @Override
  public void setPlayListener(IPlayListener playListener) {
    // Stores the app listener and gives the engine a dynamic proxy of the engine's own listener
    // interface, loaded by SWPlayLoader. Each call on the proxy goes to invoke, then to the
    // same-named method here, then to the stored listener. Each call creates a new proxy.
    this.playListener = playListener;

    Class listenerClass = SWPlayLoader.get().playListenerClass;
    Object listener =
        Proxy.newProxyInstance(listenerClass.getClassLoader(), new Class[]{listenerClass}, this);
    playEngine.setPlayListener((PlayListener) listener);
  }

  @Override
  public void setPlayPropertyChangedListener(IPlayPropertyChangedListener propertyChangedListener) {
    this.propertyChangedListener = propertyChangedListener;
    // Same proxy scheme as setPlayListener, interface from playPropertyChangedListenerClass.
    Class listenerClass = SWPlayLoader.get().playPropertyChangedListenerClass;
    Object listener =
        Proxy.newProxyInstance(listenerClass.getClassLoader(), new Class[]{listenerClass}, this);
    playEngine.setPlayPropertyChangedListener((PlayPropertyChangedListener) listener);
  }

  @Override
  public void setPlayRealTimeListener(IPlayRealTimeListener realTimeListener) {
    this.realTimeListener = realTimeListener;

    // Same proxy scheme as setPlayListener, interface from playRealTimeListenerClass.
    Class listenerClass = SWPlayLoader.get().playRealTimeListenerClass;
    Object listener =
        Proxy.newProxyInstance(listenerClass.getClassLoader(), new Class[]{listenerClass}, this);
    playEngine.setPlayRealTimeListener((PlayRealTimeListener) listener);
  }

  public void setPlayRender(PlayFragment playRender) {
    playEngine.setPlayRender(playRender);
  }

  public void setPlayTimeListener(IPlayTimeListener listener) {
    // PlayTimer reads this field on every tick and at finish, so it may be set at any time.
    this.timeListener = listener;
  }

  public void setPlayRender(SWPlayerView playRender) {
    playEngine.setPlayRender(playRender);
  }

  @Override
  public void setQuality(int quality) {
    playEngine.setQuality(quality);
  }

  @Override
  public void setResolution(int resolution) {
    playEngine.setResolution(resolution);
  }

  /**
   * Returns true once the request has been sent, not when play starts; the outcome arrives in
   * onNetworkSuccess or onNetworkError.
   */
  public boolean startPlay(Context context, String appId) {
    return startPlayInternal(context, appId, null, null, null, null, null, null, 0L, null);
  }

  public boolean startPlay(Context context, String appId, String queuePlayId) {
    return startPlayInternal(context, appId, null, null, null, null, queuePlayId, null, 0L, null);
  }

  public boolean startPlay(Context context, String appId, String sessionTag, String sessionValue,
      Map<String, String> launchParams) {
    return startPlayInternal(context, appId, null, sessionTag, sessionValue, launchParams, null,
        null, 0L, null);
  }

  @Override
  public boolean startPlay(String packageName, String connectInfo, SWPlayerProperty property) {
    return startPlay(packageName, connectInfo, null, null, null, property);
  }

  @Override
  public boolean startPlay(String packageName, String connectInfo, String sessionTag, String sessionValue,
      Map<String, String> launchParams, SWPlayerProperty property) {
    // Copies each setting into the engine's own SWPlayProperty; property must not be null because
    // it is read right away.
    SWPlayProperty property1 = new SWPlayProperty();
    property1.setQualityLevel(property.getQualityLevel());
    property1.setEncodeType(property.getEncodeType());
    property1.setResolutionLevel(property.getResolutionLevel());
    property1.setEnableAudio(property.isEnableAudio());
    property1.setBitrate(property.getBitrate());
    property1.setFps(property.getFps());
    property1.setMaxIdr(property.getMaxIdr());
    property1.setEnableAVDetail(property.isEnableAVDetail());
    property1.setEnableShowDelay(property.isEnableShowDelay());

    // The shorter engine overload is used only when the tag, the value and the launch params are
    // all null.
    if (sessionTag == null && sessionValue == null && launchParams == null) {
      return playEngine.startPlay(packageName, connectInfo, property1);
    } else {
      return playEngine.startPlay(packageName, connectInfo, sessionTag, sessionValue, launchParams, property1);
    }
  }

  @Override
  public void stopPlay() {
    playEngine.stopPlay();
    if (playTimer != null) {
      playTimer.cancel();
    }
    // The final play log and stop report go out at most once per instance, since stoppedFlag is
    // never cleared. playedSeconds is still -1 here if play never started.
    if (!stoppedFlag) {
      // playedSeconds is still -1 here when play never started.
      sendPlayLog(context, playedSeconds);
      statisticsReporter.reportSimple(context, PlayStatReporter.reportCodeError);
    }
    // Runs on every stopPlay, but disconnectIfNeeded sends only once. If the start request is
    // still running, playId is null here, and onNetworkSuccess disconnects later because
    // stoppedFlag is set.
    disconnectIfNeeded();
    stoppedFlag = true;
  }

  public boolean startPlayApp(Context context, String packageName, String queuePlayId) {
    return startPlayInternal(context, null, packageName, null, null, null, queuePlayId, null, 0L, null);
  }

  public boolean startPlayApp(Context context, String packageName, String sessionTag, String sessionValue,
      Map<String, String> launchParams, String queuePlayId) {
    return startPlayInternal(context, null, packageName, sessionTag, sessionValue, launchParams, queuePlayId,
        null, 0L, null);
  }

  public boolean startPlayPad(Context context, String padCode, long timeout,
      SWPlayerProperty property) throws IllegalArgumentException {
    return startPlayPad(context, padCode, timeout, null, null, null, null, null, null, property,
        null);
  }

  public boolean startPlayPad(Context context, String padCode, long timeout)
      throws IllegalArgumentException {
    return startPlayPad(context, padCode, timeout, null, null, null, null, null, null, null, null);
  }


  public boolean startPlayPad(Context context, String padCode, long timeout, String packageName)
      throws IllegalArgumentException {
    return startPlayPad(context, padCode, timeout, null, packageName, null, null, null, null, null, null);
  }

  public boolean startPlayPad(Context context, String padCode, long timeout, String appId,
      String sessionTag, String sessionValue, Map<String, String> launchParams, String queuePlayId,
      SWPlayerProperty property) throws IllegalArgumentException {
    return startPlayPad(context, padCode, timeout, appId, null, sessionTag, sessionValue,
        launchParams, queuePlayId, property, null);
  }

  public boolean startPlayPad(Context context, String padCode, String packageName, long timeout,
      String channelId) throws IllegalArgumentException {
    return startPlayPad(context, padCode, timeout, null, packageName, null, null,
        null, null, null, channelId);
  }

  //供给其它函数调用
  private boolean startPlayInternal(@Nullable Context context, @Nullable String appId,
      @Nullable String packageName, @Nullable String sessionTag, @Nullable String sessionValue,
      @Nullable Map<String, String> launchParams, @Nullable String queuePlayId, @Nullable String padCode,
      long timeout, @Nullable String channelId) {
    //上一个请求没有结束不能发起新的请求
    if (startPlayRequest != null && startPlayRequest.getStatus() == AsyncTask.Status.RUNNING) {
      return false;
    }

    if (context == null) {
      return false;
    }
    this.context = context.getApplicationContext();
    this.sessionTag = sessionTag;
    this.sessionValue = sessionValue;
    this.launchParams = launchParams;
    startPlayRequest =
        new PlayRequest(appId, packageName, enableQueue, queuePlayId, padCode, timeout, channelId);
    startPlayRequest.setRequestListener(this);
    startPlayRequest.start(context);

    statisticsReporter.reportSimple(this.context, PlayStatReporter.reportCodeOpen);
    return true;
  }

  public boolean startPlayPad(Context context, String padCode, long timeout, String appId,
      String packageName, String sessionTag, String sessionValue, Map<String, String> launchParams,
      String queuePlayId, SWPlayerProperty property, String channelId) throws IllegalArgumentException {
    // Rejects a null or empty padCode before any state changes. Passing a null property clears an
    // earlier one, so the server's configs then decide.
    if (TextUtils.isEmpty(padCode)) {
      throw new IllegalArgumentException("padCode can not be empty");
    }
    this.playerProperty = property;
    return startPlayInternal(context, appId, packageName, sessionTag, sessionValue, launchParams,
        queuePlayId, padCode, timeout, channelId);
  }

  private void disconnectIfNeeded() {
    LOGGER.logDebug("doDisconnectIfNeed playId:" + playId + " send:" + disconnectSent);
    if (playId == null) {
      return;
    }
    // The flag is set before the request starts, so a disconnect that fails is not sent again.
    if (disconnectSent) {
      return;
    }
    disconnectSent = true;
    disconnectRequest = new DisconnectRequest(playId);
    disconnectRequest.setRequestListener(this);
    disconnectRequest.start(context);
  }

  /**
   * get the default play level
   */
  private PlayConfig findDefaultPlayLevel() {
    // The first config marked default wins. This also sets currentPlayLevel, or PLAY_LEVEL_NONE
    // when nothing is marked.
    if (playConfigList == null || playConfigList.size() == 0) {
      return null;
    }
    //set configs
    for (int i = 0; i < playConfigList.size(); i++) {
      PlayConfig playConfig = playConfigList.get(i);
      if (playConfig != null && playConfig.isDefault()) {
        currentPlayLevel = playConfig.getPlayLevel();
        return playConfig;
      }
    }
    currentPlayLevel = PLAY_LEVEL_NONE;
    return null;
  }

  /**
   * get the high play level
   */
  private PlayConfig findHighPlayLevel() {
    // The first config at PLAY_LEVEL_HIGH wins and sets currentPlayLevel; otherwise the level
    // becomes PLAY_LEVEL_NONE and null is returned.
    if (playConfigList == null || playConfigList.size() == 0) {
      return null;
    }
    //set configs
    for (int i = 0; i < playConfigList.size(); i++) {
      PlayConfig playConfig = playConfigList.get(i);
      if (playConfig != null && playConfig.getPlayLevel() == PLAY_LEVEL_HIGH) {
        currentPlayLevel = playConfig.getPlayLevel();
        return playConfig;
      }
    }
    currentPlayLevel = PLAY_LEVEL_NONE;
    return null;
  }

  /**
   * for unbind (exit)
   *
   * @param playId
   * @param appId
   */
  public void unbindDevice(String playId, String appId, int unbindType, int unbindReason,
      String message) {
    // Uses the playId argument, not the field. The request is sent at most once per instance, and
    // the flag is set before sending.
    LOGGER.logDebug("unbindDevice playId:" + playId + " appId:" + appId + " send:"
        + unbindSent);
    if (playId == null) {
      return;
    }
    if (unbindSent) {
      return;
    }
    unbindSent = true;
    unbindRequest = new UnbindRequest(playId, appId, unbindType, unbindReason, message);
    unbindRequest.setRequestListener(this);
    unbindRequest.start(context);
  }

  //----------------------------show playlog for cloud game time-----------------------

  private IPlayTimeListener timeListener;

  /**
   * Sends a log only on an exact match; for example, with {15, 30, 60, 120}, playedSeconds 15
   * sends one log and 16 sends none.
   */
  private void reportPlayDuration(int playDuration) {
    if (presetDurations == null) {
      return;
    }
    for (int i = 0; i < presetDurations.length; i++) {
      if (presetDurations[i] == playDuration) {
        sendPlayLog(context, playDuration);
        break;
      }
    }
  }

  /**
   * Builds a single PlayEvent from the engine's statistics, the duration, the orientation, device
   * details and the network type, then sends it through EventReporter. It returns without sending
   * when the engine has no statistics. context is read directly and must not be null.
   */
  private void sendPlayLog(Context context, int playDuration) {
    if (playEngine == null) {
      return;
    }
    PlayStatisticV2 playStatistic = playEngine.getStatisticV2();
    if (playStatistic == null) {
      return;
    }
    LOGGER.logDebug("sendLogEvent playDuration: " + playDuration);

    List<BaseEvent> event = new ArrayList<>();
    PlayEventData eventData = new PlayEventData();
    eventData.setStatistic(playStatistic);
    eventData.setPlayDuration(playDuration);
    eventData.setPackageName(context.getPackageName());
    eventData.setOrientation(
        getOrientation() == Configuration.ORIENTATION_PORTRAIT ? "portrait" : "landscape");
    eventData.setModel(DeviceInfo.getModel());
    eventData.setOsVersion(DeviceInfo.getOsVersion());
    eventData.setBrand(DeviceInfo.getBrand());
    eventData.setDeviceId(DeviceInfo.getDeviceId(context));
    eventData.setNetworkType(NetworkInfo.getNetworkType(context));
    BaseEvent baseEvent = new PlayEvent();
    baseEvent.setData(eventData);
    event.add(baseEvent);

    EventReporter reporter = new EventReporter(event);
    reporter.send(context);
  }

  /**
   * Countdown for the granted play time that also drives renewals, time callbacks and duration
   * logs.
   */
  private class PlayTimer extends CountDownTimer {

    /**
     * Milliseconds since the last renewal, counted separately for each timer instance.
     */
    private long elapsedMillis = 0L;

    PlayTimer(long millisInFuture) {
      super(millisInFuture, TIME_SECOND);
    }

    @Override
    public void onFinish() {
      LOGGER.logDebug("PlayTimer time out");
      // Signals that time is up and counts one last second; no duration log is sent from here.
      if (timeListener != null) {
        timeListener.onPlayTimeOut();
      }
      if (SWPlayer1.this.playedSeconds != -1) {
        SWPlayer1.this.playedSeconds++;
      }
    }

    @Override
    public void onTick(long millisUntilFinished) {
      // Every 60th tick adds up to 60000 ms, triggers renewPlay and resets to 0. The counter then
      // moves, for example 14 to 15, and reportPlayDuration is checked with 15. Before play starts
      // the value stays -1 and matches no preset.
      elapsedMillis += TIME_SECOND;
      //每分钟续时一次
      if (elapsedMillis >= TIME_MINUTE) {
        elapsedMillis = 0;

        SWPlayer1.this.renewPlay();
      }
      if (timeListener != null) {
        timeListener.onPlayTimeTick(millisUntilFinished);
      }
      if (SWPlayer1.this.playedSeconds != -1) {
        SWPlayer1.this.playedSeconds++;
      }
      reportPlayDuration(SWPlayer1.this.playedSeconds);
    }
  }
}
