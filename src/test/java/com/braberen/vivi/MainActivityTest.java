/*
 * Starts MainActivity from its launcher intent under Robolectric and checks what it wires up and
 * what it forwards to Dart. One test checks the EventBus registration, the ActivityPlugin and the
 * channel. The other posts a WxResponseEvent from a background thread and reads the resulting Dart
 * call from the DartExecutor log. Each test destroys the activity itself, so it does not stay
 * registered on the shared default EventBus.
 */
package com.braberen.vivi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.braberen.vivi.model.event.WxResponseEvent;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import plugin.ActivityPlugin;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;

    @Before
    public void startFromLauncher() {
        // Shows what the app does: the Dart side's messages are logged by the DartExecutor stand-in.
        ShadowLog.stream = System.out;
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.braberen.vivi");
        // Fails early if the manifest's launcher entry points at any class other than
        // MainActivity.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        // setup() runs create, start and resume, so whatever the activity registers in those steps
        // is in place before each test.
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
    }

    @Test
    public void startRegistersPluginAndChannel() {
        MainActivity activity = controller.get();
        assertTrue(EventBus.getDefault().isRegistered(activity));
        // The registry is keyed by plugin class, so get(ActivityPlugin.class) finds the instance
        // that the activity added.
        ActivityPlugin plugin = (ActivityPlugin) activity.getFlutterEngine().getPlugins().get(ActivityPlugin.class);
        assertSame(activity, plugin.activity);
        assertNotNull(activity.channel);
        controller.destroy();
    }

    @Test
    public void wxResponseReachesDartOnMainThreadUntilDestroyed() throws Exception {
        Bundle bundle = new Bundle();
        bundle.putInt("_wxapi_baseresp_errcode", 0);
        WxResponseEvent event = new WxResponseEvent(bundle);
        // The event is posted from another thread, and no Dart message appears until the main
        // looper runs, which shows delivery happens on the main thread.
        Thread poster = new Thread(() -> EventBus.getDefault().post(event));
        poster.start();
        poster.join();
        assertTrue(dartMessages().isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        String message = lastDartMessage();
        // Each log line is the channel name, a colon and a space, then the message text; cutting
        // that prefix leaves a JSON object with method and args.
        JSONObject call = new JSONObject(message.substring("viviChannel: ".length()));
        assertEquals("wxResponse", call.getString("method"));
        assertEquals(event.toJson(), call.getString("args"));

        controller.destroy();
        assertFalse(EventBus.getDefault().isRegistered(controller.get()));
        // After destroy, a post is idled through and the log still holds one message, so the
        // destroyed activity received nothing.
        EventBus.getDefault().post(event);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, dartMessages().size());
    }

    private static List<ShadowLog.LogItem> dartMessages() {
        return ShadowLog.getLogsForTag("DartExecutor");
    }

    private static String lastDartMessage() {
        List<ShadowLog.LogItem> items = dartMessages();
        return items.get(items.size() - 1).msg;
    }
}
