// Stand-in for the Flutter engine (a host that no registry serves): only what the plugins call.
package io.flutter.plugin.platform;

/** Where plugins register the factories of their platform view types. */
public interface PlatformViewRegistry {

    /** Registers factory for viewTypeId; false if that type already has one. */
    boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory);
}
