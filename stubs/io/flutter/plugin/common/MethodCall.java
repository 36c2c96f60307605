// Stand-in for Flutter's embedding (not served by any registry): a method name and its
// arguments, as the Dart side sends them on a channel.
package io.flutter.plugin.common;

import java.util.Map;

public class MethodCall {
  public final String method;
  private final Map<String, Object> arguments;

  /**
   * Takes only a map, where Flutter's takes any Object.
   */
  public MethodCall(String method, Map<String, Object> arguments) {
    this.method = method;
    this.arguments = arguments;
  }

  @SuppressWarnings("unchecked")
  public <T> T argument(String key) {
    return arguments == null ? null : (T) arguments.get(key);
  }
}
