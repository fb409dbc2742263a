/*
 * Stand-in for the Flutter embedding's PluginRegistry: only the permission-result listener type.
 */
package io.flutter.plugin.common;

public interface PluginRegistry {
  interface RequestPermissionsResultListener {
    boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
  }
}
