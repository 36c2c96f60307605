// Stand-in for Flutter's embedding (not served by any registry): the engine's messenger.
// It routes a method call sent on a channel name to the handler set for that channel.
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

public class BinaryMessenger {
  private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();

  void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
    if (handler == null) {
      handlers.remove(channel);
    } else {
      handlers.put(channel, handler);
    }
  }

  /** Sends a call as the Dart side does; a channel with no handler gets no reply. */
  public void send(String channel, MethodCall call, MethodChannel.Result result) {
    MethodChannel.MethodCallHandler handler = handlers.get(channel);
    if (handler != null) {
      handler.onMethodCall(call, result);
    }
  }
}
