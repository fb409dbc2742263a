/*
 * Exercises FileUtil against the Robolectric application's storage. Mask assets are copied under
 * aiassets/aiimage/images of the directory getDir gives, deleteDir removes whole trees, and
 * getPackageName agrees with the context.
 */
package com.renmerix.ar;

import android.content.Context;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FileUtilTest {
  Context context = RuntimeEnvironment.getApplication();

  @Test
  public void checkMaskSkipsAMaskWhoseFileExists() throws Exception {
    File images = new File(FileUtil.getDir(context), "aiassets/aiimage/images");
    images.mkdirs();
    Files.write(new File(images, "android-logo-mask.png").toPath(), new byte[] {1});
    // The one-byte file is left as it is and no other file appears, so a mask whose file already
    // exists causes no copy.
    FileUtil.checkMask(context, "images/android-logo-mask.png");
    assertArrayEquals(new String[] {"android-logo-mask.png"}, images.list());

    // A mask that is not there still triggers the copy. The test then expects clock_font.png in
    // the folder, and the one-byte android-logo-mask.png replaced by the 12104-byte asset.
    FileUtil.checkMask(context, "images/missing.png");
    assertTrue(new File(images, "clock_font.png").isFile());
    assertEquals(12104, new File(images, "android-logo-mask.png").length());
  }

  @Test
  public void deleteDirRemovesATreeAndIgnoresAMissingPath() throws Exception {
    File root = new File(FileUtil.getDir(context), "tree");
    new File(root, "a/b").mkdirs();
    Files.write(new File(root, "a/b/c.txt").toPath(), new byte[] {1});
    Files.write(new File(root, "d.txt").toPath(), new byte[] {1});
    FileUtil.deleteDir(root.getPath());
    assertFalse(root.exists());
    // A second call on the path that is now gone must return without throwing.
    FileUtil.deleteDir(root.getPath());
  }

  @Test
  public void getPackageNameReadsThePackageBack() {
    assertEquals(context.getPackageName(), FileUtil.getPackageName(context));
  }
}
