/*
 * A Runnable whose run method has an empty body, so running it does nothing.
 */
package com.ixnorix.flutter_dalvevex_push.huawei;

class HuaWeiPushTask implements Runnable {
    @Override
    public void run() {
    }
}
