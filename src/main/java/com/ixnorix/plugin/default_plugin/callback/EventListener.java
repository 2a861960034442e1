package com.ixnorix.plugin.default_plugin.callback;

import java.util.Map;

/**
 * 多方法回调：过程中的事件，以及带参数的成功结果
 */
public interface EventListener {

    /** An event on the way to the result. */
    void onEvent(String event);

    /** The result: the game level and its arguments. */
    void onSuccess(String gameLevel, Map<String, Object> arguments);
}
