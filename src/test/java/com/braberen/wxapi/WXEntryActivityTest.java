/*
 * Tests both WXEntryActivity classes, the one under jh and the one under lzh, by building the
 * Intent that the SDK's sender makes for a SendAuth.Resp and starting each activity with it. The
 * test instance subscribes to the default EventBus for each test and collects every
 * WxResponseEvent posted. A valid intent must post one event carrying the auth code and finish the
 * activity, and a second intent delivered through newIntent must post another. An intent without
 * the token extra must post nothing and leave the activity running.
 */
package com.braberen.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.braberen.vivi.model.event.WxResponseEvent;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays WeChat's part with the SDK's own sender, as WeChat starts the app's WXEntryActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    public final List<WxResponseEvent> events = new ArrayList<>();

    @Subscribe
    public void onEvent(WxResponseEvent event) {
        events.add(event);
    }

    @Before
    public void listen() {
        EventBus.getDefault().register(this);
    }

    @After
    public void stopListening() {
        // Unregistering after each test stops this instance from collecting events that later
        // tests post on the shared default bus.
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void jhPostsResponseAndFinishes() throws Exception {
        postsEachResponseAndFinishes(com.braberen.jh.wxapi.WXEntryActivity.class);
    }

    @Test
    public void lzhPostsResponseAndFinishes() throws Exception {
        postsEachResponseAndFinishes(com.braberen.lzh.wxapi.WXEntryActivity.class);
    }

    @Test
    public void intentWithoutWeChatTokenIsRefused() {
        Intent intent = sentByWeChat(com.braberen.jh.wxapi.WXEntryActivity.class, "code-1");
        // Only the token extra is removed, so the rest of the response stays valid.
        intent.removeExtra("wx_token_key");
        Activity activity = Robolectric.buildActivity(com.braberen.jh.wxapi.WXEntryActivity.class, intent).create().get();
        assertTrue(events.isEmpty());
        assertFalse(activity.isFinishing());
    }

    private <T extends Activity> void postsEachResponseAndFinishes(Class<T> entry) throws Exception {
        // Only create() runs, so the first event must be posted during onCreate.
        ActivityController<T> controller = Robolectric.buildActivity(entry, sentByWeChat(entry, "code-1")).create();
        assertEquals(1, events.size());
        assertEquals("code-1", new JSONObject(events.get(0).toJson()).getString("_wxapi_sendauth_resp_token"));
        assertTrue(controller.get().isFinishing());

        // A second response goes to the same instance, so it must post again and not only at
        // creation.
        controller.newIntent(sentByWeChat(entry, "code-2"));
        assertEquals(2, events.size());
        assertEquals("code-2", new JSONObject(events.get(1).toJson()).getString("_wxapi_sendauth_resp_token"));
    }

    private static Intent sentByWeChat(Class<? extends Activity> entry, String code) {
        Application app = RuntimeEnvironment.getApplication();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        resp.state = "state";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = entry.getName();
        args.bundle = bundle;
        MMessageActV2.send(app, args);
        // The sender may start the activity twice (once through a PendingIntent): take the last.
        Intent sent = null;
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            sent = next;
        }
        // The token extra is added here, and the refusal test shows that the activity ignores
        // intents without it.
        return new Intent(sent).putExtra("wx_token_key", "com.tencent.mm.openapi.token");
    }
}
