/*
 * An install outcome as a map with two keys, success and message, which Flutter's channel codec
 * sends as a plain map. A success always carries a null message.
 */
package com.chenenyu.dfa.model;

import java.util.HashMap;

/**
 * 补丁安装结果，以 Map 形式传给 Flutter：{success, message}
 */
public class PatchResult extends HashMap<String, Object> {

    private PatchResult(boolean success, String message) {
        put("success", success);
        put("message", message);
    }

    public static PatchResult success() {
        return new PatchResult(true, null);
    }

    public static PatchResult failure(String message) {
        return new PatchResult(false, message);
    }
}
