// Stand-in for the Flutter engine (a host that no registry serves): only what the plugins call.
package io.flutter;

import io.flutter.embedding.engine.loader.FlutterLoader;

/** Holds the process-wide Flutter loader. */
public final class FlutterInjector {
    private static final FlutterInjector INSTANCE = new FlutterInjector();
    private final FlutterLoader flutterLoader = new FlutterLoader();

    public static FlutterInjector instance() {
        return INSTANCE;
    }

    public FlutterLoader flutterLoader() {
        return flutterLoader;
    }
}
