// Stand-in for Meizu's push SDK (a push service that no registry serves): the notification and pass-through switches.
package com.meizu.cloud.pushsdk.platform.message;

/** The receiver's callbacks name it; this stand-in sends none. */
public class PushSwitchStatus {
}
