/*
 * Reads and writes Android system properties through reflection on the hidden SystemProperties
 * class. Two of those properties publish a touch-ignore rectangle as comma-separated integers,
 * plus an update flag. Writers store the rectangle before raising the flag, and readers parse it
 * back into four ints.
 */
package com.renmerix.ar;

import java.lang.reflect.Method;

public class PropertiesUtils {
    public final static String PROP_IGNORE_RECT = "hotack.touch_ignore.rect";
    public final static String PROP_IGNORE_UPDATA = "hotac.touch_ignore.updata";

    /**
     * Returns defValue when the class or method can't be reached or the call throws. The receiver
     * passed to invoke does not matter, because get is static.
     */
    public static String getProp(String key, String defValue) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method getParaMethod = clazz.getMethod("get", new Class<?>[]{String.class, String.class});
            return (String)getParaMethod.invoke(clazz, new Object[]{key, defValue});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defValue;
    }

    /**
     * Any failure is printed and otherwise ignored, so callers can't tell whether the write
     * happened.
     */
    public static void setProp(String key, String value){
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method setParaMethod = clazz.getMethod("set", new Class<?>[]{String.class, String.class});
            setParaMethod.invoke(clazz, new Object[]{key, value});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects at least one element: {10,20,300,400} becomes "10,20,300,400" once the trailing
     * comma is cut.
     */
    public static void setPropIgnoreRect(final int[] rect){
        String ignoreRect = "";
        for (int i = 0; i < rect.length; i++){
            ignoreRect += rect[i] + ",";
        }
        ignoreRect = ignoreRect.substring(0, ignoreRect.length() - 1);
        // The rectangle is written before the update flag is raised.
        setProp(PROP_IGNORE_RECT, ignoreRect);
        setProp(PROP_IGNORE_UPDATA, "1");
    }

    /**
     * An unset property yields the default "0,0,0,0". Empty fields stay 0, so "5,,7,8" gives
     * {5,0,7,8}.
     */
    public static int[] get_ignore_touch_rect()
    {
        int[] rect = new int[]{0,0,0,0};
        String sRect = PropertiesUtils.getProp(PROP_IGNORE_RECT, "0,0,0,0");
        String[] sects = sRect.split(",");
        for (int i = 0; i < sects.length; i++){
            if (sects[i] != null && sects[i].length() > 0)
                rect[i] = Integer.parseInt(sects[i]);
        }
        return rect;
    }

    /**
     * True only when the flag property is exactly "1".
     */
    public static boolean get_ignore_rect_updata(){
        String sRet = PropertiesUtils.getProp(PROP_IGNORE_UPDATA, "0");
        return "1".equals(sRet);
    }

    /**
     * Resets the rectangle to zeros and sets the flag to "1", so readers notice the change and
     * load the zeroed rectangle.
     */
    public static void clear_ignore_updata_flag(){
        PropertiesUtils.setProp(PROP_IGNORE_RECT, "0,0,0,0");
        PropertiesUtils.setProp(PROP_IGNORE_UPDATA, "1");
    }
}
