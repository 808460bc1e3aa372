// Stand-in for Flutter's MethodChannel (the Flutter engine is not rebuilt here): encodes a call
// as JSON text, {"method": ..., "args": ...}, and sends it through the messenger.
package io.flutter.plugin.common;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class MethodChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void invokeMethod(String method, Object arguments) {
        JSONObject call = new JSONObject();
        try {
            call.put("method", method).put("args", JSONObject.wrap(arguments));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        messenger.send(name, ByteBuffer.wrap(call.toString().getBytes(StandardCharsets.UTF_8)));
    }
}
