// Stand-in for the Flutter engine's MethodCall (the engine is not served): a method name and its
// arguments, read by key from a Map.
package io.flutter.plugin.common;

import java.util.Map;

public final class MethodCall {
  public final String method;
  /**
   * Private here; Flutter's MethodCall exposes arguments as a public field.
   */
  private final Object arguments;

  public MethodCall(String method, Object arguments) {
    this.method = method;
    this.arguments = arguments;
  }

  @SuppressWarnings("unchecked")
  public <T> T argument(String key) {
    return arguments == null ? null : (T) ((Map<?, ?>) arguments).get(key);
  }
}
