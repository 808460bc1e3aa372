// Stand-in for Flutter's engine PluginRegistry (the Flutter engine is not rebuilt here): keeps
// each added plugin by its class and attaches it to the engine.
package io.flutter.embedding.engine.plugins;

import java.util.HashMap;
import java.util.Map;

public class PluginRegistry {
    private final Map<Class<? extends FlutterPlugin>, FlutterPlugin> plugins = new HashMap<>();

    public void add(FlutterPlugin plugin) {
        plugins.put(plugin.getClass(), plugin);
        plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding());
    }

    public FlutterPlugin get(Class<? extends FlutterPlugin> pluginClass) {
        return plugins.get(pluginClass);
    }
}
