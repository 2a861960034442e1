// Stand-in for the Flutter engine (a host that no registry serves): only what the plugins call.
package io.flutter.embedding.engine.loader;

/** Where the app's compiled Dart code lies. */
public final class FlutterApplicationInfo {
    public final String aotSharedLibraryName;
    public final String nativeLibraryDir;

    public FlutterApplicationInfo(String aotSharedLibraryName, String nativeLibraryDir) {
        this.aotSharedLibraryName = aotSharedLibraryName;
        this.nativeLibraryDir = nativeLibraryDir;
    }
}
