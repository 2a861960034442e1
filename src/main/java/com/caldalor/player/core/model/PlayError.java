package com.caldalor.player.core.model;

/**
 * One play error as the native player reports it: the module it came from, what went wrong, an
 * extra code and a message, and the exception behind it when there is one.
 */
public final class PlayError {
    public final int module;
    public final int what;
    public final int extra;
    public final String msg;
    public final Throwable cause;

    public PlayError(int module, int what, int extra, String msg) {
        this(module, what, extra, msg, null);
    }

    public PlayError(int module, int what, int extra, String msg, Throwable cause) {
        this.module = module;
        this.what = what;
        this.extra = extra;
        this.msg = msg;
        this.cause = cause;
    }

    @Override
    public String toString() {
        return "PlayError{module=" + module + ", what=" + what + ", extra=" + extra + ", msg=" + msg
                + (cause == null ? "" : ", cause=" + cause) + "}";
    }
}
