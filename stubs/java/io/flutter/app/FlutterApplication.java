// Stand-in for the Flutter engine (a host that no registry serves): only what the plugins call.
package io.flutter.app;

import android.app.Application;

import io.flutter.FlutterInjector;

/** An Application that starts the Flutter loader when the app starts. */
public class FlutterApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        FlutterInjector.instance().flutterLoader().startInitialization(this);
    }
}
