/*
 * Wraps one SWGamePlayer and the SWPlayerView it is created against as a Flutter platform view,
 * with a method channel and an event channel named after the view id. The same object is the
 * method-call handler, the stream handler and the player's listener, so all three routes share
 * mSWGamePlayer and mPlayViewSink. onMethodCall dispatches Dart calls by name to helpers that
 * drive the player and reply once, with null on success or a code/message map on failure. Player
 * callbacks become {methodName, args} maps pushed to the event sink while Dart listens. dispose
 * releases the player and detaches both channel handlers.
 */
package com.caldalor.interactive_game_sdk;

import android.content.Context;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;

import com.caldalor.player.core.view.SWPlayerView;
import com.caldalor.player.interactivegame.SWGameCallback;
import com.caldalor.player.interactivegame.SWGameClient;
import com.caldalor.player.interactivegame.SWGamePlayer;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;

import java.util.HashMap;
import java.util.Map;

public class SWFlutterPlayerView implements PlatformView, MethodChannel.MethodCallHandler, SWGameCallback.IPlayGameListener, EventChannel.StreamHandler {
    // 相应 channel id
    private static final String GAME_VIEW_EVENT_CHANNEL_NAME = "com.caldalor.interactive/game_player_event_";
    /**
     * The platform view id is appended to both channel names, e.g. id 3 gives
     * "com.caldalor.interactive/game_player_3". The Dart side must build the same names.
     */
    private static final String GAME_VIEW_METHOD_CHANNEL_NAME = "com.caldalor.interactive/game_player_";
    // 失败返回 code
    private static final String START_PLAY_FAIL_CODE = "201";
    /**
     * The code is the same whether the player is missing or the call threw; only the message
     * differs between those two cases.
     */
    private static final String GRANT_CTRL_PAD_FAIL_CODE = "202";
    private static final String REVOKE_CTRL_PAD_FAIL_CODE = "203";
    private static final String GAME_BACK_EVENT_FAIL_CODE = "204";
    private static final String GAME_HOME_EVENT_FAIL_CODE = "205";
    // 失败返回 message
    private static final String START_PLAY_FAIL_MESSAGE = "开始游戏失败";
    /**
     * These messages are sent only when mSWGamePlayer is null; when the call throws, the
     * exception's own message is sent instead.
     */
    private static final String GRANT_CTRL_PAD_FAIL_MESSAGE = "授予权限失败";
    private static final String REVOKE_CTRL_PAD_FAIL_MESSAGE = "收回权限失败";
    private static final String GAME_BACK_EVENT_FAIL_MESSAGE = "返回键失败";
    private static final String GAME_HOME_EVENT_FAIL_MESSAGE = "HOME键失败";

    // SWGamePlayer实例
    private SWGamePlayer mSWGamePlayer;

    // view & sink
    private EventChannel.EventSink mPlayViewSink;
    /**
     * getView returns this view for the whole life of the object, and the player is created
     * against it in the constructor.
     */
    private SWPlayerView mSWPlayerView;
    /**
     * Both channels are kept in fields so that dispose can clear their handlers.
     */
    private final MethodChannel methodChannel;
    private final EventChannel eventChannel;

    /**
     * The view must exist before createGamePlayer receives it. The player listener is set before
     * the event channel has a sink, and sendEvent drops anything raised before Dart starts
     * listening.
     */
    public SWFlutterPlayerView(Context context, BinaryMessenger messenger, int viewId, SWGameClient client) {
        mSWPlayerView = new SWPlayerView(context);
        mSWGamePlayer = client.createGamePlayer(mSWPlayerView);
        mSWGamePlayer.setPlayGameListener(this);
        methodChannel = new MethodChannel(messenger, GAME_VIEW_METHOD_CHANNEL_NAME + viewId);
        methodChannel.setMethodCallHandler(this);
        eventChannel = new EventChannel(messenger, GAME_VIEW_EVENT_CHANNEL_NAME + viewId);
        eventChannel.setStreamHandler(this);
    }

    /* 开始玩游戏 */
    private void startPlay(MethodCall call, MethodChannel.Result result) {
        if (mSWGamePlayer != null) {
            try {
                // MethodCall.argument returns null for a missing key, and any exception raised
                // here, including one from the argument's cast, is caught below and reported with
                // code 201.
                mSWGamePlayer.startPlay(call.argument("position"));
                result.success(null);
            } catch (Exception e) {
                resultError(result, START_PLAY_FAIL_CODE, e.getMessage());
            }
        } else {
            resultError(result, START_PLAY_FAIL_CODE, START_PLAY_FAIL_MESSAGE);
        }
    }

    /* 重新开始玩游戏 */
    private void restartPlay(MethodChannel.Result result) {
        // Unlike startPlay, a missing player is not reported here: the reply is success(null)
        // either way, and stopPlay and destroy follow the same pattern.
        if (mSWGamePlayer != null) mSWGamePlayer.restartPlay();
        result.success(null);
    }

    /* 停止玩游戏 */
    private void stopPlay(MethodChannel.Result result) {
        if (mSWGamePlayer != null) mSWGamePlayer.stopPlay();
        result.success(null);
    }

    /* 释放 SWGamePlayer 资源 */
    private void destroy(MethodChannel.Result result) {
        // Releases the player but leaves both channels attached; only dispose detaches them.
        if (mSWGamePlayer != null) mSWGamePlayer.release();
        result.success(null);
    }

    /* 授予控制权 */
    private void grantCtrlPad(MethodCall call, MethodChannel.Result result) {
        if (mSWGamePlayer != null) {
            try {
                // The "userId" argument is passed to the player as given; revokeCtrlPad reads the
                // same key.
                mSWGamePlayer.grantCtrl(call.argument("userId"));
                result.success(null);
            } catch (Exception e) {
                resultError(result, GRANT_CTRL_PAD_FAIL_CODE, e.getMessage());
            }
        } else {
            resultError(result, GRANT_CTRL_PAD_FAIL_CODE, GRANT_CTRL_PAD_FAIL_MESSAGE);
        }
    }

    /* 收回控制权 */
    private void revokeCtrlPad(MethodCall call, MethodChannel.Result result) {
        if (mSWGamePlayer != null) {
            try {
                mSWGamePlayer.revokeCtrl(call.argument("userId"));
                result.success(null);
            } catch (Exception e) {
                resultError(result, REVOKE_CTRL_PAD_FAIL_CODE, e.getMessage());
            }
        } else {
            resultError(result, REVOKE_CTRL_PAD_FAIL_CODE, REVOKE_CTRL_PAD_FAIL_MESSAGE);
        }
    }

    // 向远端发送返回键
    private void sendBackEvent(MethodChannel.Result result) {
        if (mSWGamePlayer != null) {
            try {
                mSWGamePlayer.sendGameBack();
                result.success(null);
            } catch (Exception e) {
                resultError(result, GAME_BACK_EVENT_FAIL_CODE, e.getMessage());
            }
        } else {
            resultError(result, GAME_BACK_EVENT_FAIL_CODE, GAME_BACK_EVENT_FAIL_MESSAGE);
        }
    }

    // 向远端发送 Home 键
    private void sendHomeEvent(MethodChannel.Result result) {
        if (mSWGamePlayer != null) {
            try {
                mSWGamePlayer.sendGameHome();
                result.success(null);
            } catch (Exception e) {
                resultError(result, GAME_HOME_EVENT_FAIL_CODE, e.getMessage());
            }
        } else {
            resultError(result, GAME_HOME_EVENT_FAIL_CODE, GAME_HOME_EVENT_FAIL_MESSAGE);
        }
    }

    // 错误结果
    private void resultError(MethodChannel.Result result, String code, String errorMessage) {
        // The failure goes back through success, so Dart receives a normal result such as {"code":
        // "204", "message": "..."} rather than a PlatformException, and must look for the code key
        // to detect the failure.
        Map<String, String> resultMap = new HashMap<>();
        resultMap.put("code", code);
        resultMap.put("message", errorMessage);
        result.success(resultMap);
    }

    // ------------------- SWGamePlayer 回调事件 ------------------- //
    @Override
    public void onPlayStarted(SWGamePlayer player, int totalTimeSeconds) {
        // For example, a total of 300 seconds reaches Dart as {"methodName": "onPlayStarted",
        // "args": {"totalTimeSeconds": 300}}.
        HashMap<String, Object> args = new HashMap<>();
        args.put("totalTimeSeconds", totalTimeSeconds);
        sendEvent("onPlayStarted", args);
    }

    @Override
    public void onPlayError(SWGamePlayer player, int status, int errorFrom, int errorCode, String errorMsg) {
        HashMap<String, Object> args = new HashMap<>();
        args.put("status", status);
        args.put("errorFrom", errorFrom);
        args.put("errorCode", errorCode);
        args.put("errorMsg", errorMsg);
        sendEvent("onPlayError", args);
    }

    @Override
    public void onPlayReconnectStart(SWGamePlayer player, int retryCount, int status, int errorFrom, int errorCode, String errorMsg) {
        // 当前暂不处理该接口
    }

    @Override
    public void onPlayReconnectSuccess(SWGamePlayer player) {
        // 当前暂不处理该接口
    }

    @Override
    public void onPlayNetWorkDelay(SWGamePlayer player, int delayInMS) {
        HashMap<String, Object> args = new HashMap<>();
        args.put("delayInMS", delayInMS);
        sendEvent("onPlayNetWorkDelay", args);
    }

    @Override
    public void onPlayOrientationChanged(SWGamePlayer player, boolean isPortrait) {
        HashMap<String, Object> args = new HashMap<>();
        // The key is "portrait", not the parameter's name, and the Dart side must read it under
        // that key.
        args.put("portrait", isPortrait);
        sendEvent("onPlayOrientationChanged", args);
    }

    @Override
    public void onPlayUICreated(SWGamePlayer player) {
        // An empty map is still sent, so every event carries an args entry.
        HashMap<String, Object> args = new HashMap<>();
        sendEvent("onPlayUICreated", args);
    }

    // ----------------- MethodCall 回调方法 ----------------- //
    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        // Every incoming call name is logged before dispatch, including names that are not
        // implemented.
        Log.i("onMethodCall", "onMethodCall: "+call.method);
        switch (call.method){
            case "startPlay":
                startPlay(call, result);
                break;
            // The Dart name is "reStart", which does not match the helper's spelling; the case
            // labels must match the Dart strings exactly.
            case "reStart":
                restartPlay(result);
                break;
            case "grantCtrlPadUserId":
                grantCtrlPad(call, result);
                break;
            case "revokeCtrlPadUserId":
                revokeCtrlPad(call, result);
                break;
            case "sendBackCommand":
                sendBackEvent(result);
                break;
            case "sendHomeCommand":
                sendHomeEvent(result);
                break;
            case "stopPlay":
                stopPlay(result);
                break;
            case "destroy":
                destroy(result);
                break;
            // Acknowledged with no action on the player.
            case "refreshFrame":
                result.success(null);
                break;
            default:
                // On the Dart side this surfaces as a MissingPluginException.
                result.notImplemented();
                break;
        }
    }

    // ---------------------- EventChannel 相关回调 --------------------- //
    @Override
    public void onListen(Object arguments, EventChannel.EventSink events) {
        // Only one sink is held, so a new listen replaces the previous one.
        mPlayViewSink = events;
    }

    @Override
    public void onCancel(Object arguments) {
        // After cancel, sendEvent silently drops events until the next onListen.
        mPlayViewSink = null;
    }

    public void sendEvent(String methodName, HashMap<String, Object> args) {
        Map<String, Object> eventMap = new HashMap<>();
        eventMap.put("methodName", methodName);
        eventMap.put("args", args);
        // Events raised while no one is listening are lost, not queued.
        if (mPlayViewSink != null) mPlayViewSink.success(eventMap);
    }

    // ---------------------- PlatformView 回调事件 --------------------- //
    @Override
    public View getView() {
        return mSWPlayerView;
    }

    /**
     * Releases the player, as the Dart "destroy" call does, and lets go of the view's channels.
     */
    @Override
    public void dispose() {
        if (mSWGamePlayer != null) mSWGamePlayer.release();
        // Clearing the handlers stops the channels from routing further calls or listens to this
        // disposed instance.
        methodChannel.setMethodCallHandler(null);
        eventChannel.setStreamHandler(null);
    }
}
