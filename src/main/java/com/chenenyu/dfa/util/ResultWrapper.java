/*
 * Posts each answer to a Handler on the main looper, so a background thread can answer a method
 * call. Answers reach the wrapped Result in the order they were posted, after the calling method
 * has returned.
 */
package com.chenenyu.dfa.util;

import android.os.Handler;
import android.os.Looper;

import io.flutter.plugin.common.MethodChannel;

/**
 * Answers a MethodChannel.Result on the main thread, whichever thread gives the answer.
 */
public class ResultWrapper implements MethodChannel.Result {
    private final MethodChannel.Result result;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ResultWrapper(MethodChannel.Result result) {
        this.result = result;
    }

    @Override
    public void success(final Object value) {
        handler.post(() -> result.success(value));
    }

    @Override
    public void error(final String errorCode, final String errorMessage, final Object errorDetails) {
        handler.post(() -> result.error(errorCode, errorMessage, errorDetails));
    }

    @Override
    public void notImplemented() {
        handler.post(result::notImplemented);
    }
}
