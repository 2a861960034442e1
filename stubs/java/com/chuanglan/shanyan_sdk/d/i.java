// Stand-in for the Shanyan one-tap login SDK (a sign-in service that no registry serves): the custom view listener.
package com.chuanglan.shanyan_sdk.d;

import android.content.Context;
import android.view.View;

/** Gets a tap on a custom view of the auth page. */
public interface i {
    void a(Context context, View view);
}
