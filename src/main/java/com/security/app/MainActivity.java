package com.security.app;

import io.flutter.embedding.android.FlutterActivity;

/**
 * The app's only screen: FlutterActivity creates the engine and adds the plugins through
 * GeneratedPluginRegistrant.
 */
public class MainActivity extends FlutterActivity {
}
