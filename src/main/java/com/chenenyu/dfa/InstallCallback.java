package com.chenenyu.dfa;

/* Install completion callback; a null throwable means success */
public interface InstallCallback {
    void onComplete(Throwable throwable);
}
