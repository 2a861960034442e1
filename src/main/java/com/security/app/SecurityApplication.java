package com.security.app;

import com.chenenyu.dfa.DfaLoader;

import io.flutter.app.FlutterApplication;

/**
 * The app's Application, named in the manifest: FlutterApplication starts the Flutter loader,
 * then DfaLoader points it at the installed patch, if any.
 */
public class SecurityApplication extends FlutterApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        DfaLoader.load(this);
    }
}
