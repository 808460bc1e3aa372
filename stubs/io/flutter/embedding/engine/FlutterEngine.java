// Stand-in for Flutter's FlutterEngine (the Flutter engine is not rebuilt here): holds the plugin
// registry and the Dart executor.
package io.flutter.embedding.engine;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.PluginRegistry;

public class FlutterEngine {
    private final PluginRegistry plugins = new PluginRegistry();
    private final DartExecutor dartExecutor = new DartExecutor();

    public PluginRegistry getPlugins() {
        return plugins;
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }
}
