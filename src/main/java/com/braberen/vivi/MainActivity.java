/*
 * Hosts the Flutter UI and forwards WeChat responses to Dart. onCreate registers on the default
 * EventBus, adds an ActivityPlugin to the engine and opens the "viviChannel" MethodChannel. Each
 * WxResponseEvent delivered afterwards becomes a "wxResponse" call carrying the event's JSON.
 * onDestroy unregisters, so the bus stops delivering to a destroyed activity.
 */
package com.braberen.vivi;

import android.os.Bundle;

import kotlin.jvm.internal.Intrinsics;

import com.braberen.vivi.model.event.WxResponseEvent;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import plugin.ActivityPlugin;

public final class MainActivity extends FlutterActivity {
    public MethodChannel channel;

    @Override
    public void onCreate(Bundle bundle) {
        BinaryMessenger binaryMessenger;
        super.onCreate(bundle);
        // Registering needs the @Subscribe method below; without this call no WxResponseEvent
        // reaches handleEvent.
        EventBus.getDefault().register(this);
        FlutterEngine engine = getFlutterEngine();
        if (engine != null) {
            PluginRegistry plugins = engine.getPlugins();
            if (plugins != null) {
                plugins.add(new ActivityPlugin(this));
            }
        }
        FlutterEngine engine2 = getFlutterEngine();
        // Each lookup tolerates a missing engine or messenger. In that case channel stays null and
        // events are skipped.
        DartExecutor dartExecutor = engine2 != null ? engine2.getDartExecutor() : null;
        MethodChannel methodChannel = null;
        if (!(dartExecutor == null || (binaryMessenger = dartExecutor.getBinaryMessenger()) == null)) {
            methodChannel = new MethodChannel(binaryMessenger, "viviChannel");
        }
        this.channel = methodChannel;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * MAIN delivery runs the handler on the UI thread, where Flutter platform-channel calls
     * belong, whatever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void handleEvent(WxResponseEvent wxResponseEvent) {
        Intrinsics.checkNotNullParameter(wxResponseEvent, "event");
        MethodChannel methodChannel = this.channel;
        // A null channel means setup found no engine, and the event is dropped.
        if (methodChannel != null) {
            methodChannel.invokeMethod("wxResponse", wxResponseEvent.toJson());
        }
    }
}
