package com.chenenyu.dfa;

import com.chenenyu.dfa.model.PatchResult;

class InstallErrorCallback implements ErrorCallback {
    final DfaDelegate delegate;

    InstallErrorCallback(DfaDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onError(Throwable throwable) {
        if (throwable == null) {
            delegate.finishWithResult(PatchResult.success());
        } else {
            delegate.finishWithResult(PatchResult.failure(throwable.getMessage()));
        }
    }
}
