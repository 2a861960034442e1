/*
 * Bridges a native interactive cloud-game client to Flutter. Dart calls on the method channel
 * create, join, configure, leave and destroy one SWGameClient, and the client's listener callbacks
 * come back to Dart as events on the event channel. init must run first, because until a client
 * exists the join, setPlayCloudGame and leaveChannel calls reply with an error map. Failures are
 * never sent as channel errors; they are replied as success values holding a code and message map.
 * Channels, context, view factory and event sink are static and shared across plugin instances,
 * while the client lives in the instance that handled init.
 */
package com.caldalor.interactive_game_sdk;

import android.content.Context;

import androidx.annotation.NonNull;

import com.caldalor.player.interactivegame.SWGameCallback;
import com.caldalor.player.interactivegame.SWGameClient;
import com.caldalor.player.interactivegame.SWGameLib;
import com.caldalor.player.interactivegame.data.SWCtrlPadInfo;
import com.caldalor.player.interactivegame.data.SWPlayCloudGameInfo;
import com.caldalor.player.interactivegame.data.SWUserInfo;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.EventChannel.EventSink;
import io.flutter.plugin.common.EventChannel.StreamHandler;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;
import io.flutter.plugin.common.PluginRegistry.Registrar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * InteractiveGameSdkPlugin
 */
public class InteractiveGameSdkPlugin implements FlutterPlugin, MethodCallHandler, StreamHandler, SWGameCallback.IPlayChannelListener {

    /**
     * Static and reassigned on every registration, so the most recent registration owns these
     * channels.
     */
    private static MethodChannel sGameClientChannel;
    private static EventChannel sGameClientEventChannel;
    private static final String GAME_CLIENT_METHOD_CHANNEL_NAME = "com.caldalor.interactive/game_client";
    private static final String GAME_CLIENT_EVENT_CHANNEL_NAME = "com.caldalor.interactive/game_client_event";
    private static final String FLUTTER_PLAY_VIEW_TYPE = "com.caldalor.interactive/game_player_view";

    /**
     * Passed to SWGameLib.init, so registration must have run before Dart calls init.
     */
    private static Context sContext;
    /**
     * Receives the client from init so that player views created afterwards get it.
     */
    private static PlayViewFactory sPlayViewFactory;

    /**
     * Created by init and cleared by destroy; while null, join, setPlayCloudGame and leaveChannel
     * reply with an error map and debugMode does nothing.
     */
    private SWGameClient mSWGameClient;
    /**
     * Only one Dart subscriber is served at a time; a new listen replaces the previous sink.
     */
    private static EventChannel.EventSink sSink;

    /**
     * Codes placed in the code entry of error maps by resultError, one per operation.
     */
    private static final String GAME_CLIENT_INIT_FAIL_CODE = "101";
    private static final String JOIN_CHANNEL_FAIL_CODE = "102";
    private static final String LEAVE_CHANNEL_FAIL_CODE = "103";
    private static final String SET_PLAY_GAME_FAIL_CODE = "104";

    private static final String GAME_CLIENT_INIT_FAIL_MESSAGE = "gameClient初始化失败";
    private static final String JOIN_CHANNEL_FAIL_MESSAGE = "加入频道失败";
    private static final String LEAVE_CHANNEL_FAIL_MESSAGE = "离开频道失败";
    private static final String SET_PLAY_GAME_FAIL_MESSAGE = "设置游戏失败";

    /** Plugin registration. */
    public static void registerWith(Registrar registrar) {
        // This registration path builds two separate plugin instances, one per channel; events
        // from the client still reach Dart because the sink is static.
        sGameClientChannel = new MethodChannel(registrar.messenger(), GAME_CLIENT_METHOD_CHANNEL_NAME);
        sGameClientChannel.setMethodCallHandler(new InteractiveGameSdkPlugin());
        sGameClientEventChannel = new EventChannel(registrar.messenger(), GAME_CLIENT_EVENT_CHANNEL_NAME);
        sGameClientEventChannel.setStreamHandler(new InteractiveGameSdkPlugin());

        sContext = registrar.context();
        sPlayViewFactory = new PlayViewFactory(registrar.messenger());
        registrar.platformViewRegistry().registerViewFactory(FLUTTER_PLAY_VIEW_TYPE, sPlayViewFactory);
    }


    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding binding) {
        // This path uses a single instance for both channels, so the client and the stream handler
        // share one object.
        sGameClientChannel = new MethodChannel(binding.getFlutterEngine().getDartExecutor(), GAME_CLIENT_METHOD_CHANNEL_NAME);
        sGameClientChannel.setMethodCallHandler(this);
        sGameClientEventChannel = new EventChannel(binding.getFlutterEngine().getDartExecutor(), GAME_CLIENT_EVENT_CHANNEL_NAME);
        sGameClientEventChannel.setStreamHandler(this);

        sContext = binding.getApplicationContext();
        sPlayViewFactory = new PlayViewFactory(binding.getFlutterEngine().getDartExecutor());
        binding.getPlatformViewRegistry().registerViewFactory(FLUTTER_PLAY_VIEW_TYPE, sPlayViewFactory);
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        // Only the handlers are removed; the client, context, factory and sink stay as they were.
        sGameClientChannel.setMethodCallHandler(null);
        sGameClientEventChannel.setStreamHandler(null);
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull Result result) {

        // Unknown method names get notImplemented, the only reply here that is not a success
        // value.
        switch (call.method) {
            case "init":
                init(call, result);
                break;
            case "joinChannel":
                joinChannel(call, result);
                break;
            case "setPlayCloudGame":
                setPlayGame(call, result);
                break;
            case "leaveChannel":
                leaveChannel(result);
                break;
            case "destroy":
                destroy(result);
                break;
            case "debugMode":
                debugMode(call, result);
                break;
            default:
                result.notImplemented();
                break;
        }
    }

    /**
     * With no client, or a flag that cannot be applied, the flag is not applied, but the call
     * still replies success.
     */
    private void debugMode(MethodCall call, Result result) {
        if (mSWGameClient != null) {
            try {
                // The flag is read as a Boolean from the debugMode argument and is set on
                // SWGameLib rather than on the client.
                SWGameLib.setDebug(call.<Boolean>argument("debugMode"));
                result.success(null);
            } catch (Exception e) {
                e.printStackTrace();
                result.success(null);
            }
        } else {
            result.success(null);
        }
    }

    private void destroy(Result result) {
        if (mSWGameClient != null) {
            try {
                mSWGameClient.destroy();

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared even when destroy throws, so a later init builds a fresh client; destroy
            // replies success in every case.
            mSWGameClient = null;
        }
        result.success(null);
    }

    private void leaveChannel(Result result) {
        if (mSWGameClient != null) {
            try {
                mSWGameClient.leaveChannel();
                result.success(null);
            } catch (Exception e) {
                // The exception message can be null, which leaves a null message entry in the map.
                resultError(result, LEAVE_CHANNEL_FAIL_CODE, e.getMessage());
            }
        } else {
            resultError(result, LEAVE_CHANNEL_FAIL_CODE, LEAVE_CHANNEL_FAIL_MESSAGE);
        }

    }

    private void setPlayGame(MethodCall call, Result result) {
        if (mSWGameClient != null) {
            try {
                // Missing or mistyped arguments throw here and are reported through the catch with
                // code 104.
                mSWGameClient.setPlayGame(call.<Integer>argument("gameId"), call.<Integer>argument("padCount"));
                result.success(null);
            } catch (Exception e) {
                resultError(result, SET_PLAY_GAME_FAIL_CODE, e.getMessage());
            }
        } else {
            resultError(result, SET_PLAY_GAME_FAIL_CODE, SET_PLAY_GAME_FAIL_MESSAGE);
        }
    }

    private void joinChannel(MethodCall call, Result result) {
        if (mSWGameClient != null) {
            try {
                // The Object cast selects String.valueOf(Object), so a numeric id such as 42
                // becomes "42" and a missing argument becomes the text "null" instead of throwing.
                String channelId = String.valueOf((Object) call.argument("channelId"));
                String userId = String.valueOf((Object) call.argument("uid"));
                // Without a token the two-argument join is used; any token value is turned into
                // text the same way as the ids.
                if (call.argument("token") == null) {
                    mSWGameClient.joinChannel(channelId, userId);
                } else {
                    String token = String.valueOf((Object) call.argument("token"));
                    mSWGameClient.joinChannel(channelId, userId, token);

                }
                result.success(null);
            } catch (Exception e) {
                resultError(result, JOIN_CHANNEL_FAIL_CODE, e.getMessage());
            }
        } else {
            resultError(result, JOIN_CHANNEL_FAIL_CODE, JOIN_CHANNEL_FAIL_MESSAGE);
        }
    }

    private void init(MethodCall call, Result result) {
        try {
            boolean success;
            // SWGameLib is initialised once per process; on later calls the appId argument is not
            // read.
            if (!SWGameLib.isInit())
                success = SWGameLib.init(sContext, String.valueOf((Object) call.argument("appId")));
            else success = true;
            if (success) {
                // A repeated init keeps the existing client, so the listener and the factory are
                // wired once per client.
                if (mSWGameClient == null) {
                    mSWGameClient = new SWGameClient();
                    mSWGameClient.setPlayChannelListener(this);
                    // Player views created before this point were given a null client by the
                    // factory.
                    sPlayViewFactory.setGameClient(mSWGameClient);
                }
                result.success(null);

            } else {
                resultError(result, GAME_CLIENT_INIT_FAIL_CODE, GAME_CLIENT_INIT_FAIL_MESSAGE);
            }
        } catch (Exception e) {
            resultError(result, GAME_CLIENT_INIT_FAIL_CODE, e.getMessage());
        }
    }

    /**
     * Errors travel as a successful reply carrying a code and message map, so Dart must check for
     * a map rather than catch an exception; calling leaveChannel before init, for example, replies
     * with code "103".
     */
    private void resultError(Result result, String code, String message) {
        Map<String, String> map = new HashMap<>();
        map.put("code", code);
        map.put("message", message);
        result.success(map);
    }

    @Override
    public void onListen(Object arguments, EventSink events) {
        sSink = events;
    }

    @Override
    public void onCancel(Object arguments) {
        // From here on sendEvent discards events until Dart listens again.
        sSink = null;
    }

    /**
     * Each callback builds an args map and forwards it through sendEvent under an event name that
     * can differ from the callback name, e.g. onSetPlayGameSuccess arrives in Dart as
     * onSetPlayCloudGameSuccess.
     */
    @Override
    public void onSetPlayGameSuccess(int gameId, int padCount) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("gameId", gameId);
        map.put("padCount", padCount);
        sendEvent("onSetPlayCloudGameSuccess", map);
    }

    @Override
    public void onSetPlayGameFail(int gameId, int padCount, int errorCode, String errorMsg) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("gameId", gameId);
        map.put("padCount", padCount);
        map.put("errorCode", errorCode);
        map.put("errorMsg", errorMsg);
        sendEvent("onSetPlayCloudGameFailed", map);

    }

    @Override
    public void onPlayGameUpdate(SWPlayCloudGameInfo swPlayCloudGameInfo) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("positionList", swPlayCloudGameInfo.getPositions());
        sendEvent("onPlayUpdate", map);
    }

    @Override
    public void onJoinSuccess(String channelId) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("channel", channelId);
        sendEvent("onJoinChannelSuccess", map);

    }

    @Override
    public void onJoinFail(String channelId, int errorCode, String errorMsg) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("channel", channelId);
        map.put("errorCode", errorCode);
        map.put("errorMsg", errorMsg);
        sendEvent("onJoinChannelFailed", map);
    }

    @Override
    public void onUserListUpdate(List<SWUserInfo> list) {
        HashMap<String, Object> map = new HashMap<>();
        // Only user ids are sent; the rest of each SWUserInfo stays on the native side.
        List<String> userList = new ArrayList<>(list.size());
        for (SWUserInfo userInfo : list) {
            userList.add(userInfo.getId());
        }
        map.put("userList", userList);
        sendEvent("onUserListUpdate", map);
    }

    @Override
    public void onCtrlPadUpdate(List<SWCtrlPadInfo> list) {
        HashMap<String, Object> map = new HashMap<>();
        // Each pad becomes a map holding its positionList and userId, keeping the list order.
        List<HashMap<String, Object>> ctrlPadList = new ArrayList<>(list.size());
        for (SWCtrlPadInfo ctrlPadInfo : list) {
            HashMap<String, Object> padInfoMap = new HashMap<>();
            padInfoMap.put("positionList", ctrlPadInfo.getPositionList());
            padInfoMap.put("userId", ctrlPadInfo.getUserId());
            ctrlPadList.add(padInfoMap);
        }
        map.put("ctrlPadList", ctrlPadList);
        sendEvent("onCtrlPadUpdate", map);
    }

    @Override
    public void onUserJoin(SWUserInfo userInfo) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("userId", userInfo.getId());
        sendEvent("onUserJoin", map);
    }

    @Override
    public void onUserLeave(SWUserInfo userInfo) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("userId", userInfo.getId());
        sendEvent("onUserLeave", map);
    }

    @Override
    public void onDisconnect() {

    }

    /**
     * Wraps the args map together with the event name under the keys args and methodName; being
     * static, it can be called without a plugin instance, and events are silently dropped while no
     * Dart listener is attached.
     */
    public static void sendEvent(String methodName, HashMap<String, Object> map) {
        HashMap<String, Object> eventMap = new HashMap<>();
        eventMap.put("args", map);
        eventMap.put("methodName", methodName);
        if (sSink != null)
            sSink.success(eventMap);
    }
}
