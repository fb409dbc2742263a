/*
 * Stand-in for the Flutter camera plugin's CameraPermissions (the camera is a device): only the
 * registry type through which the plugin's host adds permission-result listeners.
 */
package io.flutter.plugins.camera;

import io.flutter.plugin.common.PluginRegistry;

public final class CameraPermissions {
  public interface PermissionsRegistry {
    void addListener(PluginRegistry.RequestPermissionsResultListener handler);
  }
}
