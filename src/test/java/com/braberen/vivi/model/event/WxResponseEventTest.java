/*
 * Checks that WxResponseEvent.toJson keeps every Bundle entry with its JSON type: an int, a string
 * with quotes, a boolean and a null string.
 */
package com.braberen.vivi.model.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WxResponseEventTest {
    @Test
    public void toJsonHoldsEveryKeyAndValue() throws Exception {
        Bundle bundle = new Bundle();
        bundle.putInt("_wxapi_baseresp_errcode", -2);
        // The embedded quotes must survive escaping and parse back unchanged.
        bundle.putString("_wxapi_sendauth_resp_token", "code \"1\"");
        bundle.putBoolean("_wxapi_sendauth_resp_auth_result", true);
        // A null value keeps its key and comes out as JSON null instead of being dropped, which is
        // why the object has 4 keys.
        bundle.putString("_wxapi_baseresp_errstr", null);
        JSONObject json = new JSONObject(new WxResponseEvent(bundle).toJson());
        assertEquals(4, json.length());
        assertEquals(-2, json.getInt("_wxapi_baseresp_errcode"));
        assertEquals("code \"1\"", json.getString("_wxapi_sendauth_resp_token"));
        assertTrue(json.getBoolean("_wxapi_sendauth_resp_auth_result"));
        assertTrue(json.isNull("_wxapi_baseresp_errstr"));
    }
}
