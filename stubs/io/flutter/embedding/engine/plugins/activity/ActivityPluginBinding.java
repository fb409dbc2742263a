/*
 * Stand-in for the Flutter embedding's ActivityPluginBinding: the engine hands it to an
 * ActivityAware plugin with the activity and a place to register permission-result listeners.
 */
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;

import io.flutter.plugin.common.PluginRegistry;

public interface ActivityPluginBinding {
  Activity getActivity();

  void addRequestPermissionsResultListener(PluginRegistry.RequestPermissionsResultListener listener);
}
