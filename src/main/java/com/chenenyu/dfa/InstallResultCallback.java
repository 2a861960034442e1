/*
 * Turns an install outcome into a PatchResult for the delegate. A null throwable gives success;
 * any throwable gives failure with its message, which may itself be null.
 */
package com.chenenyu.dfa;

import com.chenenyu.dfa.model.PatchResult;

class InstallResultCallback implements InstallCallback {
    final DfaDelegate delegate;

    InstallResultCallback(DfaDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onComplete(Throwable throwable) {
        if (throwable == null) {
            delegate.finishWithResult(PatchResult.success());
        } else {
            delegate.finishWithResult(PatchResult.failure(throwable.getMessage()));
        }
    }
}
