/*
 * Routes the camera library's log calls into WLogger. Each of the five overrides formats the
 * message with String.format, writes it, and then writes the throwable's stack trace at the same
 * level. Methods a, b, c, d and e map to debug, error, info, verbose and warn.
 */
package com.webank.facelight.ui.fragment;

import android.util.Log;

import com.webank.normal.tools.WLogger;

class CameraLoggerAdapter extends com.webank.mbank.wecamera.e.b_2.c_2 {
    final FaceCameraFragment fragment;

    CameraLoggerAdapter(FaceCameraFragment faceCameraFragment) {
        this.fragment = faceCameraFragment;
    }

    @Override
    public void a(String tag, Throwable throwable, String format, Object... args) {
        // If the format specifiers don't match args, String.format throws, and nothing is logged
        // for that call.
        WLogger.d(tag, String.format(format, args));
        // For a null throwable, Log.getStackTraceString yields an empty string, so a second, empty
        // entry is still written.
        WLogger.d(tag, Log.getStackTraceString(throwable));
    }

    @Override
    public void b(String tag, Throwable throwable, String format, Object... args) {
        WLogger.e(tag, String.format(format, args));
        WLogger.e(tag, Log.getStackTraceString(throwable));
    }

    @Override
    public void c(String tag, Throwable throwable, String format, Object... args) {
        WLogger.i(tag, String.format(format, args));
        WLogger.i(tag, Log.getStackTraceString(throwable));
    }

    @Override
    public void d(String tag, Throwable throwable, String format, Object... args) {
        WLogger.v(tag, String.format(format, args));
        WLogger.v(tag, Log.getStackTraceString(throwable));
    }

    @Override
    public void e(String tag, Throwable throwable, String format, Object... args) {
        WLogger.w(tag, String.format(format, args));
        WLogger.w(tag, Log.getStackTraceString(throwable));
    }
}
