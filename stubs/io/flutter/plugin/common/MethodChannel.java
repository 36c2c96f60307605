// Stand-in for Flutter's embedding (not served by any registry): a named channel on the
// engine's messenger, whose handler receives the calls sent on that name.
package io.flutter.plugin.common;

public class MethodChannel {
  private final BinaryMessenger messenger;
  private final String name;

  public MethodChannel(BinaryMessenger messenger, String name) {
    this.messenger = messenger;
    this.name = name;
  }

  public void setMethodCallHandler(MethodCallHandler handler) {
    messenger.setMessageHandler(name, handler);
  }

  public interface MethodCallHandler {
    void onMethodCall(MethodCall call, Result result);
  }

  /**
   * Flutter's Result also has error and notImplemented; this one has only success.
   */
  public interface Result {
    void success(Object result);
  }
}
