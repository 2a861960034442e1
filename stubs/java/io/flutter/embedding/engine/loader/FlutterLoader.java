// Stand-in for the Flutter engine (a host that no registry serves): only what the plugins call.
package io.flutter.embedding.engine.loader;

import android.content.Context;

/** Finds the app's Flutter files once; later calls keep what the first found. */
public class FlutterLoader {
    private FlutterApplicationInfo flutterApplicationInfo;

    public void startInitialization(Context applicationContext) {
        if (flutterApplicationInfo == null) {
            flutterApplicationInfo = new FlutterApplicationInfo("libapp.so",
                    applicationContext.getApplicationInfo().nativeLibraryDir);
        }
    }
}
