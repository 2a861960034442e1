package com.security.app;

import io.flutter.app.FlutterApplication;

/**
 * The app's Application, named in the manifest: FlutterApplication starts the Flutter loader.
 */
public class SecurityApplication extends FlutterApplication {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
