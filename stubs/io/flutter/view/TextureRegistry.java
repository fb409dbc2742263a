/*
 * Stand-in for the Flutter embedding's TextureRegistry: the engine creates a SurfaceTexture entry
 * whose id Dart uses to show the texture, and the plugin releases the entry when done with it.
 */
package io.flutter.view;

import android.graphics.SurfaceTexture;

public interface TextureRegistry {
  SurfaceTextureEntry createSurfaceTexture();

  interface SurfaceTextureEntry {
    SurfaceTexture surfaceTexture();

    long id();

    void release();
  }
}
