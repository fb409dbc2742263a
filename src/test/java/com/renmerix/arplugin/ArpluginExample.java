/*
 * The start: plays the Flutter engine's part for one session of the plugin under Robolectric and
 * prints each reply, the events that reached Dart and the native stand-in's lines.
 * Run with: mvn -B test -Dtest=ArpluginExample
 */
package com.renmerix.arplugin;

import android.app.Activity;

import java.util.Arrays;
import java.util.Map;
import java.util.StringJoiner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.renmerix.arplugin.FlutterHost.args;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ArpluginExample {
  FlutterHost host;

  @Test
  public void run() throws Exception {
    host = new FlutterHost();
    ArpluginPlugin plugin = new ArpluginPlugin();
    // The engine attach comes first because the plugin registers its channels there. The activity
    // attach then brings up the camera plugins.
    plugin.onAttachedToEngine(host.binding);
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    plugin.onAttachedToActivity(host.activityBinding(activity));
    // Listening before any call lets the events raised during the session land in host.events.
    host.listen();

    send("getDir", null);
    send("init", args("cardType", 1));
    send("initMask", args("mask", "images/android-logo-mask.png"));
    send("setDetectRect", args("rc", new int[] {100, 100, 500, 400}));
    send("setRotateParams", args("f", 1.0, "angle", 90));
    send("preview", null);
    send("capture", args("width", 640, "height", 480));
    // capture replies before its native call is made, and that call happens on another thread. The
    // example therefore polls the native log for both lines before sending the stops.
    FlutterHost.awaitNative("capture");
    FlutterHost.awaitNative("preview");
    send("stopCapture", null);
    send("stopPreview", null);

    // Events are posted to the main looper, so idling it delivers them to the sink before they are
    // counted.
    shadowOf(activity.getMainLooper()).idle();
    System.out.println("events that reached the sink: " + host.events.size());
    for (Object event : host.events) System.out.println("  " + show(event));
    plugin.onDetachedFromActivity();
    plugin.onDetachedFromEngine(host.binding);
    System.out.println("native calls (" + FlutterHost.NATIVE_LOG + "):");
    for (String line : FlutterHost.nativeLines()) System.out.println("  " + line);
  }

  /**
   * Prints one line per call, for example "setDetectRect {rc=[100, 100, 500, 400]} -> {}", or "(no
   * reply)" when the plugin never calls success.
   */
  void send(String method, Object arguments) {
    Object reply = host.call(method, arguments);
    System.out.println(method + " " + (arguments == null ? "" : show(arguments) + " ")
        + "-> " + (reply == null ? "(no reply)" : show(reply)));
  }

  /**
   * int arrays print their contents and maps print recursively as {key=value, ...}. Anything else,
   * byte[] included, falls back to String.valueOf.
   */
  static String show(Object value) {
    if (value instanceof int[]) return Arrays.toString((int[]) value);
    if (!(value instanceof Map)) return String.valueOf(value);
    StringJoiner joiner = new StringJoiner(", ", "{", "}");
    ((Map<?, ?>) value).forEach((key, item) -> joiner.add(key + "=" + show(item)));
    return joiner.toString();
  }
}
