/*
 * Plays the Flutter engine's part for the example and the tests: builds the plugin binding from the
 * application context, the stand-in messenger and a texture registry, delivers method calls on
 * "arplugin", listens on "arpluginevent" and hands out activity bindings. It also reads the lines
 * that the native stand-in writes to the file named by NATIVE_LIB_LOG.
 */
package com.renmerix.arplugin;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;
import io.flutter.view.TextureRegistry;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;

class FlutterHost {
  static final Path NATIVE_LOG = Paths.get(System.getenv("NATIVE_LIB_LOG"));

  final Context context = RuntimeEnvironment.getApplication();
  final BinaryMessenger messenger = new BinaryMessenger();
  final List<Object> events = new ArrayList<>();
  private long nextTextureId = 1;
  final TextureRegistry textureRegistry = () -> {
    SurfaceTexture texture = new SurfaceTexture(0);
    long id = nextTextureId++;
    return new TextureRegistry.SurfaceTextureEntry() {
      @Override
      public SurfaceTexture surfaceTexture() {
        return texture;
      }

      @Override
      public long id() {
        return id;
      }

      @Override
      public void release() {
        texture.release();
      }
    };
  };
  final FlutterPlugin.FlutterPluginBinding binding =
      new FlutterPlugin.FlutterPluginBinding(context, messenger, textureRegistry);

  FlutterHost() throws IOException {
    Files.deleteIfExists(NATIVE_LOG);
  }

  /** Delivers a call on "arplugin" and returns the reply, or null when the plugin sends none. */
  Object call(String method, Object arguments) {
    Object[] reply = {null};
    MethodChannel.MethodCallHandler handler =
        (MethodChannel.MethodCallHandler) messenger.getMessageHandler("arplugin");
    handler.onMethodCall(new MethodCall(method, arguments), result -> reply[0] = result);
    return reply[0];
  }

  /** Dart starts listening on "arpluginevent"; every event then lands in events. */
  void listen() {
    ((EventChannel.StreamHandler) messenger.getMessageHandler("arpluginevent"))
        .onListen(null, events::add);
  }

  /** A method call's arguments from alternating keys and values. */
  static Map<String, Object> args(Object... keysAndValues) {
    Map<String, Object> map = new HashMap<>();
    for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
    return map;
  }

  ActivityPluginBinding activityBinding(Activity activity) {
    return new ActivityPluginBinding() {
      @Override
      public Activity getActivity() {
        return activity;
      }

      @Override
      public void addRequestPermissionsResultListener(
          PluginRegistry.RequestPermissionsResultListener listener) {}
    };
  }

  static List<String> nativeLines() {
    try {
      return Files.exists(NATIVE_LOG) ? Files.readAllLines(NATIVE_LOG) : new ArrayList<>();
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  /** Waits for the native call that a plugin thread makes, and returns its line. */
  static String awaitNative(String name) throws Exception {
    for (int i = 0; i < 500; i++) {
      for (String line : nativeLines()) {
        if (line.equals(name) || line.startsWith(name + " ")) return line;
      }
      Thread.sleep(10);
    }
    throw new AssertionError("no native call " + name + " in " + nativeLines());
  }
}
