// Stand-in for Meizu's push SDK (a push service that no registry serves): a tag subscription result.
package com.meizu.cloud.pushsdk.platform.message;

/** The receiver's callbacks name it; this stand-in sends none. */
public class SubTagsStatus {
}
