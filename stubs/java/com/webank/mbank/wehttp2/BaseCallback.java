// Stand-in for WeBank's HTTP helper (not served by any registry): a small working replacement.
package com.webank.mbank.wehttp2;

/** A WeReq.Callback that ignores start and finish. */
public abstract class BaseCallback<T> implements WeReq.Callback<T> {
    @Override
    public void onStart(WeReq weReq) {
    }

    @Override
    public void onFinish() {
    }
}
