// Stand-in for Flutter's FlutterPlugin (the Flutter engine is not rebuilt here).
package io.flutter.embedding.engine.plugins;

public interface FlutterPlugin {
    void onAttachedToEngine(FlutterPluginBinding binding);

    // What the engine hands a plugin on attaching; nothing here reads from it.
    final class FlutterPluginBinding {
    }
}
