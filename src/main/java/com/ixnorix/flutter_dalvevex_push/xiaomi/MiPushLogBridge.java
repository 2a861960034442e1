/*
 * Forwards each log line from the push SDK to Android's debug log under the manager's tag, passing
 * along any throwable so its stack trace is printed.
 */
package com.ixnorix.flutter_dalvevex_push.xiaomi;

import android.util.Log;

class MiPushLogBridge implements c.k.a.a.c.a_2 {
    final XiaoMiPushManager manager;

    MiPushLogBridge( XiaoMiPushManager manager) { this.manager=manager; }
    @Override
    public void log(String content, Throwable t) { Log.d(XiaoMiPushManager.TAG, content, t); }

    @Override
    public void log(String content) { Log.d(XiaoMiPushManager.TAG, content); }
}
