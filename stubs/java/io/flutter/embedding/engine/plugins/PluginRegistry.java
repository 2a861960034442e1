// Stand-in for the Flutter engine (a host that no registry serves): only what the plugins call.
package io.flutter.embedding.engine.plugins;

/** The plugins of an engine. */
public interface PluginRegistry {
    /** Adds plugin and attaches it to the engine (and to the activity, when one is attached). */
    void add(FlutterPlugin plugin);

    boolean has(Class<? extends FlutterPlugin> pluginClass);

    FlutterPlugin get(Class<? extends FlutterPlugin> pluginClass);
}
