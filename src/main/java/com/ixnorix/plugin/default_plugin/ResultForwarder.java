/*
 * Turns the callbacks of EventListener into a single Flutter reply: onSuccess sends its arguments
 * map as the result, and onEvent does nothing.
 */
package com.ixnorix.plugin.default_plugin;

import com.caldalor.player.playinterface.PlayLogger;
import com.ixnorix.plugin.default_plugin.callback.EventListener;

import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

/**
 * 将 EventListener 的多方法回调转发给 Flutter Result
 */
class ResultForwarder implements EventListener {

    /*
     * 响应结果
     */
    final MethodChannel.Result flutterResult;

    final PlayLogger playLogger;

    @Override
    public void onEvent(String event) {

    }

    @Override
    public void onSuccess(String gameLevel, Map<String, Object> arguments) {
        // Only the arguments map reaches Flutter. gameLevel is not forwarded.
        flutterResult.success(arguments);
    }

    ResultForwarder(PlayLogger playLogger, MethodChannel.Result result) {
        this.playLogger = playLogger;
        this.flutterResult = result;
    }
}
