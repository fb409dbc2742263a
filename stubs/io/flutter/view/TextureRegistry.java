/*
 * Stand-in for the Flutter embedding's TextureRegistry: the engine creates a SurfaceTexture entry
 * whose id Dart uses to show the texture.
 */
package io.flutter.view;

import android.graphics.SurfaceTexture;

public interface TextureRegistry {
  SurfaceTextureEntry createSurfaceTexture();

  interface SurfaceTextureEntry {
    SurfaceTexture surfaceTexture();

    long id();
  }
}
