// Stand-in for the Flutter engine (a host that no registry serves): only what the plugins call.
package io.flutter.plugin.platform;

import android.view.View;

/** An Android view that Flutter shows among its widgets. */
public interface PlatformView {
    View getView();

    void dispose();
}
