/*
 * Checks how PropertiesUtils reads the ignore-touch properties under Robolectric. Unset values
 * give a zero rect and false, and an empty field in the comma-separated rect parses as 0.
 */
package com.renmerix.ar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class PropertiesUtilsTest {
  @Test
  public void unsetPropertiesReadAsZeroRectAndNoUpdate() {
    assertArrayEquals(new int[] {0, 0, 0, 0}, PropertiesUtils.get_ignore_touch_rect());
    assertFalse(PropertiesUtils.get_ignore_rect_updata());
  }

  @Test
  public void emptyFieldsOfTheRectStayZero() {
    PropertiesUtils.setProp(PropertiesUtils.PROP_IGNORE_RECT, "5,,7,8");
    assertArrayEquals(new int[] {5, 0, 7, 8}, PropertiesUtils.get_ignore_touch_rect());
  }
}
