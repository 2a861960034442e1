// Stand-in for Meizu's push SDK (a push service that no registry serves): a notification message.
package com.meizu.cloud.pushsdk.handler;

/** The receiver's callbacks name it; this stand-in sends none. */
public class MzPushMessage {
}
