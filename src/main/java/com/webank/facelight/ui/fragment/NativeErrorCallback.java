/*
 * Final step of the native-error path. Once the wave animation finishes, it reports the
 * verification under the native process error domain, reaching the fragment through its upload
 * listener.
 */
package com.webank.facelight.ui.fragment;

import com.webank.facelight.ui.component.DynamicWave;

class NativeErrorCallback implements DynamicWave.AnimationListener {
    final PostNativeErrorRunnable owner;

    NativeErrorCallback(PostNativeErrorRunnable postNativeErrorRunnable) {
        this.owner = postNativeErrorRunnable;
    }

    @Override
    public void onAnimationFinish() {
        this.owner.owner.fragment.callBackVerify("WBFaceErrorDomainNativeProcess");
    }
}
