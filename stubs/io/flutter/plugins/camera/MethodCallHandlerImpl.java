/*
 * Plain stand-in for the Flutter camera plugin's MethodCallHandlerImpl (the camera is a device):
 * it listens on its own camera channel of the messenger from construction until stopListening,
 * and answers no camera method.
 */
package io.flutter.plugins.camera;

import android.app.Activity;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.view.TextureRegistry;

public final class MethodCallHandlerImpl implements MethodChannel.MethodCallHandler {
  private final MethodChannel methodChannel;

  public MethodCallHandlerImpl(
      Activity activity,
      BinaryMessenger messenger,
      CameraPermissions cameraPermissions,
      CameraPermissions.PermissionsRegistry permissionsAdder,
      TextureRegistry textureRegistry) {
    methodChannel = new MethodChannel(messenger, "plugins.flutter.io/camera");
    methodChannel.setMethodCallHandler(this);
  }

  @Override
  public void onMethodCall(MethodCall call, MethodChannel.Result result) {}

  public void stopListening() {
    methodChannel.setMethodCallHandler(null);
  }
}
