/*
 * Receives WeChat SDK callbacks. On launch or a new intent, the activity hands its intent to an
 * IWXAPI, and the SDK answers through onResp. Each response is copied into a Bundle, posted on the
 * default EventBus as a WxResponseEvent, and the activity then finishes. onCreate must run before
 * onNewIntent, because api is only set there.
 */
package com.braberen.jh.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import kotlin.jvm.internal.Intrinsics;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.braberen.vivi.model.event.WxResponseEvent;

import org.greenrobot.eventbus.EventBus;

public final class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    public IWXAPI api;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        IWXAPI createWXAPI = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        Intrinsics.checkNotNullExpressionValue(createWXAPI, "createWXAPI(this, WxHelper.APP_ID)");
        // Stored so that onNewIntent reuses the same API instance for later intents.
        this.api = createWXAPI;
        createWXAPI.registerApp("YOUR_WECHAT_APP_ID");
        createWXAPI.handleIntent(getIntent(), this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        IWXAPI iwxapi = this.api;
        if (iwxapi == null) {
            // Throws when api was never set, so handleIntent below is not reached with a null.
            Intrinsics.throwUninitializedPropertyAccessException("api");
            iwxapi = null;
        }
        iwxapi.handleIntent(intent, this);
    }

    /**
     * Requests coming from WeChat are ignored; only responses are relayed.
     */
    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Intrinsics.checkNotNullParameter(baseResp, "resp");
        EventBus eventBus = EventBus.getDefault();
        Bundle bundle = new Bundle();
        baseResp.toBundle(bundle);
        eventBus.post(new WxResponseEvent(bundle));
        // Closes after every response, so each launch relays a single result.
        finish();
    }
}
