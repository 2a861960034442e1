// Stand-in for the Flutter engine (a host that no registry serves): only what the plugins call.
package io.flutter.plugin.platform;

import android.view.View;

/** An Android view that Flutter shows among its widgets. */
public interface PlatformView {
    View getView();

    void dispose();

    /** The view has been attached to Flutter's view. */
    default void onFlutterViewAttached(View flutterView) {
    }

    /** The view has been detached from Flutter's view. */
    default void onFlutterViewDetached() {
    }

    /** Input connections are locked to the thread Flutter hands them. */
    default void onInputConnectionLocked() {
    }

    default void onInputConnectionUnlocked() {
    }
}
