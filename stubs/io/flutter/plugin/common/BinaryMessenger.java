// Stand-in for the Flutter engine's BinaryMessenger (the engine is not served): in-process, no
// codec, no threads. Channels register their handlers here under their names; the host side (the
// example and the tests, in Dart's place) delivers calls and listens through it.
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

public class BinaryMessenger {
  /**
   * Separate maps let a method channel and an event channel share one name; Flutter keeps only one
   * handler per channel name.
   */
  private final Map<String, MethodChannel.MethodCallHandler> methodHandlers = new HashMap<>();
  private final Map<String, EventChannel.StreamHandler> streamHandlers = new HashMap<>();

  void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
    if (handler == null) {
      methodHandlers.remove(channel);
    } else {
      methodHandlers.put(channel, handler);
    }
  }

  void setStreamHandler(String channel, EventChannel.StreamHandler handler) {
    if (handler == null) {
      streamHandlers.remove(channel);
    } else {
      streamHandlers.put(channel, handler);
    }
  }

  /** Delivers a call as Dart's invokeMethod does; with no handler it is answered notImplemented. */
  public void invokeMethod(String channel, MethodCall call, MethodChannel.Result result) {
    MethodChannel.MethodCallHandler handler = methodHandlers.get(channel);
    if (handler == null) {
      result.notImplemented();
    } else {
      handler.onMethodCall(call, result);
    }
  }

  /** Starts a listen on an event channel, as Dart's receiveBroadcastStream().listen does. */
  public void listen(String channel, Object arguments, EventChannel.EventSink events) {
    EventChannel.StreamHandler handler = streamHandlers.get(channel);
    if (handler != null) {
      // Calls onListen directly; Flutter's EventChannel first cancels a still-active stream before
      // starting a new listen.
      handler.onListen(arguments, events);
    }
  }

  /** Cancels a listen on an event channel. */
  public void cancel(String channel, Object arguments) {
    EventChannel.StreamHandler handler = streamHandlers.get(channel);
    if (handler != null) {
      handler.onCancel(arguments);
    }
  }
}
