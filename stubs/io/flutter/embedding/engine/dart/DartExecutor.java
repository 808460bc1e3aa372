// Stand-in for Flutter's DartExecutor (the Flutter engine is not rebuilt here). With no Dart to
// run, it plays the Dart side: each message it receives is logged under the tag "DartExecutor"
// with its channel, as text.
package io.flutter.embedding.engine.dart;

import android.util.Log;

import io.flutter.plugin.common.BinaryMessenger;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class DartExecutor implements BinaryMessenger {
    private static final String TAG = "DartExecutor";

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    @Override
    public void send(String channel, ByteBuffer message) {
        Log.i(TAG, channel + ": " + StandardCharsets.UTF_8.decode(message));
    }
}
