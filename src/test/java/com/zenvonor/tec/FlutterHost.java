/*
 * Routes calls and listens through one messenger and one binding that plugins attach to. call
 * turns alternating arguments into a map and sends a MethodCall. It then idles the main looper so
 * anything the plugin posted there has run before the Reply is read. Reply records whichever
 * MethodChannel.Result callback the plugin used.
 */
package com.zenvonor.tec;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;

/** Plays the Flutter engine's and Dart's part: attaches plugins, calls methods, listens. */
public final class FlutterHost {
  public final BinaryMessenger messenger = new BinaryMessenger();
  public final FlutterPlugin.FlutterPluginBinding binding =
      new FlutterPlugin.FlutterPluginBinding(RuntimeEnvironment.getApplication(), messenger);

  /** Calls a method with key-value arguments and answers its reply once the main looper ran. */
  public Reply call(String channel, String method, Object... keysAndValues) {
    Map<String, Object> arguments = new HashMap<>();
    // Keys and values alternate: an odd count throws ArrayIndexOutOfBoundsException, a non-String
    // key throws ClassCastException, and a repeated key keeps its last value.
    for (int i = 0; i < keysAndValues.length; i += 2) {
      arguments.put((String) keysAndValues[i], keysAndValues[i + 1]);
    }
    Reply reply = new Reply();
    messenger.invokeMethod(channel, new MethodCall(method, arguments), reply);
    idle();
    return reply;
  }

  /** Listens on an event channel; the list gathers its events. */
  public List<Object> listen(String channel) {
    List<Object> events = new ArrayList<>();
    // Every event is appended to the returned list, which keeps filling after listen returns.
    messenger.listen(channel, null, events::add);
    // Idling lets events the plugin was holding for a listener arrive before the list is handed
    // back.
    idle();
    return events;
  }

  public static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** One method call's reply, as Dart sees it. */
  public static final class Reply implements MethodChannel.Result {
    private Object value;
    /**
     * Kept apart from value because success(null) is a real reply, as login and logout give, and a
     * null value alone could not tell it from no reply.
     */
    private boolean succeeded;
    public String errorCode;
    public String errorMessage;
    public Object errorDetails;
    public boolean notImplemented;

    @Override
    public void success(Object result) {
      value = result;
      succeeded = true;
    }

    @Override
    public void error(String code, String message, Object details) {
      errorCode = code;
      errorMessage = message;
      errorDetails = details;
    }

    @Override
    public void notImplemented() {
      notImplemented = true;
    }

    /** The value of a successful reply; any other reply fails the caller. */
    public Object value() {
      if (!succeeded) {
        throw new AssertionError("no success reply: " + this);
      }
      return value;
    }

    @Override
    public String toString() {
      // Checked in the order success, notImplemented, error; a call never answered, or an error
      // with a null code, prints as no reply.
      return succeeded ? String.valueOf(value) : notImplemented ? "notImplemented"
          : errorCode != null ? "error " + errorCode + " (" + errorMessage + ", " + errorDetails + ")"
          : "no reply";
    }
  }
}
