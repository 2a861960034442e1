package com.ixnorix.flutter_dalvevex_push;

import android.app.Activity;
import android.content.Context;

/**
 * One vendor's push service: registers the app with it and tells the token it handed out.
 */
public interface PushChannel {
    /**
     * Registers the app with the vendor's push service.
     */
    void register(Activity activity);

    /**
     * Returns the vendor's push token of this app, or null/empty before registration ends.
     */
    String getToken(Context context);
}
