// Stand-in for the Flutter engine (a host that no registry serves): only what the plugins call.
package io.flutter.embedding.engine.plugins.shim;

import android.app.Activity;
import android.content.Context;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineConnectionRegistry;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.PluginRegistry;
import io.flutter.plugin.platform.PlatformViewRegistry;

/** Gives old-style plugins a Registrar backed by an engine. */
public class ShimPluginRegistry {
    private final FlutterEngine flutterEngine;

    public ShimPluginRegistry(FlutterEngine flutterEngine) {
        this.flutterEngine = flutterEngine;
    }

    /**
     * A plugin key that is already in use gets another registrar here, unlike Flutter, which
     * throws IllegalStateException.
     */
    public PluginRegistry.Registrar registrarFor(String pluginKey) {
        FlutterEngineConnectionRegistry surface = flutterEngine.getActivityControlSurface();
        return new PluginRegistry.Registrar() {
            @Override
            public Activity activity() {
                return surface.getActivity();
            }

            @Override
            public Context context() {
                Activity activity = surface.getActivity();
                // This stub gives null when no activity is attached, unlike Flutter's registrar,
                // which returns the application context.
                return activity != null ? activity.getApplicationContext() : null;
            }

            @Override
            public BinaryMessenger messenger() {
                return flutterEngine.getDartExecutor();
            }

            @Override
            public PlatformViewRegistry platformViewRegistry() {
                return flutterEngine.getPlatformViewsController().getRegistry();
            }

            @Override
            public PluginRegistry.Registrar addActivityResultListener(PluginRegistry.ActivityResultListener listener) {
                surface.addActivityResultListener(listener);
                return this;
            }

            @Override
            public PluginRegistry.Registrar addRequestPermissionsResultListener(
                    PluginRegistry.RequestPermissionsResultListener listener) {
                surface.addRequestPermissionsResultListener(listener);
                return this;
            }
        };
    }
}
