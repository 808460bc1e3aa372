package com.braberen.vivi.model.event;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A WeChat response as plain Bundle data, posted on EventBus by WXEntryActivity.
 */
public final class WxResponseEvent {
    public final Bundle bundle;

    public WxResponseEvent(Bundle bundle) {
        this.bundle = bundle;
    }

    /**
     * The Bundle's keys and values as JSON object text, as Dart receives them.
     */
    public String toJson() {
        JSONObject json = new JSONObject();
        for (String key : bundle.keySet()) {
            try {
                json.put(key, JSONObject.wrap(bundle.get(key)));
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
        }
        return json.toString();
    }
}
