package plugin;

import android.app.Activity;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

/**
 * The Flutter plugin that MainActivity adds to its engine, holding the activity that made it.
 */
public final class ActivityPlugin implements FlutterPlugin {
    public final Activity activity;

    public ActivityPlugin(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
    }
}
