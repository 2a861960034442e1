package com.chenenyu.dfa;

/* Install completion callback; a null throwable means success */
public interface ErrorCallback {
    void onError(Throwable throwable);
}
