// Stand-in for Flutter's BinaryMessenger (the Flutter engine is not rebuilt here).
package io.flutter.plugin.common;

import java.nio.ByteBuffer;

public interface BinaryMessenger {
    void send(String channel, ByteBuffer message);
}
