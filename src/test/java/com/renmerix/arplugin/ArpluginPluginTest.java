/*
 * Drives ArpluginPlugin through FlutterHost the way the engine would, with a fresh host and plugin
 * for each test. The tests check each method's reply, the lines appended to the native log, the
 * events delivered to Dart and the camera plugins' lifecycle. FlutterHost's constructor deletes
 * the log. Each expected log therefore starts with the attach-time line "init 1.35 <dir> 0".
 */
package com.renmerix.arplugin;

import android.app.Activity;
import android.os.Looper;

import com.renmerix.ar.EventHandler;
import com.renmerix.ar.FileUtil;
import com.renmerix.ar.PropertiesUtils;
import com.renmerix.ar.VaccaeOpenCVJNI;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.renmerix.arplugin.FlutterHost.args;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ArpluginPluginTest {
  /**
   * The reply most methods send, an empty map, which is compared by equality.
   */
  static final Map<String, Object> EMPTY = new HashMap<>();
  FlutterHost host;
  ArpluginPlugin plugin = new ArpluginPlugin();
  String dir;

  @Before
  public void attach() throws Exception {
    host = new FlutterHost();
    plugin.onAttachedToEngine(host.binding);
    // The directory getDir gives for the host's context, which appears in every init log line.
    dir = FileUtil.getDir(host.context);
  }

  @After
  public void detach() {
    // Detaching stops msg events from reaching the sink and clears the arplugin handler.
    plugin.onDetachedFromEngine(host.binding);
  }

  /**
   * Compares the whole log in order, so a missing, extra or reordered native call fails the test.
   */
  void assertNative(String... lines) {
    assertEquals(Arrays.asList(lines), FlutterHost.nativeLines());
  }

  @Test
  public void attachSetsUpChannelsHandlersAndInitialisesOnce() {
    assertSame(plugin, host.messenger.getMessageHandler("arplugin"));
    assertNotNull(host.messenger.getMessageHandler("arpluginevent"));
    assertTrue(EventHandler.handlerMap.get("msg").contains(plugin.callback));
    assertNotNull(VaccaeOpenCVJNI.handler);
    assertNotNull(VaccaeOpenCVJNI.previewHandler);
    assertNative("init 1.35 " + dir + " 0");

    assertEquals(EMPTY, host.call("initMask", args("mask", "images/android-logo-mask.png")));
    // initMask does not run init again: the log still holds only the attach-time line.
    assertNative("init 1.35 " + dir + " 0");
  }

  @Test
  public void initAlwaysInitialisesWithItsCardType() {
    assertEquals(EMPTY, host.call("init", args("cardType", 2)));
    assertEquals(EMPTY, host.call("init", args()));
    // Each init logs its cardType, and a missing cardType logs 0, as the attach does.
    assertNative("init 1.35 " + dir + " 0", "init 1.35 " + dir + " 2", "init 1.35 " + dir + " 0");
  }

  @Test
  public void initMaskCopiesTheAssetFolderOfEachMask() {
    // Masks come comma-separated. progress_font.png was not named but also appears, so the whole
    // asset folder of each mask is copied.
    assertEquals(EMPTY, host.call("initMask",
        args("mask", "images/android-logo-mask.png,images/clock_font.png")));
    String images = dir + "/aiassets/aiimage/images/";
    assertTrue(new File(images + "android-logo-mask.png").isFile());
    assertTrue(new File(images + "clock_font.png").isFile());
    assertTrue(new File(images + "progress_font.png").isFile());
  }

  @Test
  public void detectRectAndMapPointsReachNative() {
    assertEquals(EMPTY, host.call("setDetectRect", args("rc", new int[] {1, 2, 3, 4})));
    assertEquals(EMPTY, host.call("setMapPoints", args("pts", new float[] {0.5f, 1.5f})));
    // Arrays reach native as bracketed, comma-separated lists, with 0.5f and 1.5f printed as 0.5
    // and 1.5.
    assertNative("init 1.35 " + dir + " 0", "setDetectRect [1,2,3,4]", "setMapPoints [0.5,1.5]");
  }

  @Test
  public void captureRepliesBeforeTheNativeCallAndDefaultsTo1280x720() throws Exception {
    List<List<String>> seenAtReply = new ArrayList<>();
    // The Result records the log at the moment of the reply. The log holds only the init line,
    // which shows the reply comes before capture reaches native.
    MethodChannel.Result result = reply -> seenAtReply.add(FlutterHost.nativeLines());
    plugin.onMethodCall(new MethodCall("capture", null), result);
    assertEquals(Collections.singletonList(Collections.singletonList("init 1.35 " + dir + " 0")), seenAtReply);
    // With no arguments, capture uses 1280 by 720.
    assertEquals("capture 1280 720", FlutterHost.awaitNative("capture"));

    assertEquals(EMPTY, host.call("capture", args("width", 640, "height", 480)));
    FlutterHost.awaitNative("capture 640 480");
    assertEquals(EMPTY, host.call("stopCapture", null));
    // The native line for stopCapture reads "stopCature", and awaitNative matches a name exactly
    // or followed by a space.
    FlutterHost.awaitNative("stopCature");
  }

  @Test
  public void previewHandsTheRegistryTextureToNativeAndStopClearsIgnoreRect() throws Exception {
    // The reply carries the registry entry's id, and this host's first texture gets 1. The native
    // line names a Surface.
    assertEquals(args("id", 1L), host.call("preview", null));
    assertEquals("preview Surface", FlutterHost.awaitNative("preview"));

    assertEquals(EMPTY, host.call("setIgnoreTouch", args("rc", new int[] {10, 20, 300, 400})));
    assertEquals(EMPTY, host.call("stopPreview", null));
    FlutterHost.awaitNative("stopPreview");
    // Stopping the preview also resets the ignore rect set just before it to zeros.
    assertArrayEquals(new int[] {0, 0, 0, 0}, PropertiesUtils.get_ignore_touch_rect());
  }

  @Test
  public void ignoreTouchIsPublishedAndCleared() {
    host.call("setIgnoreTouch", args("rc", new int[] {10, 20, 300, 400}));
    assertArrayEquals(new int[] {10, 20, 300, 400}, PropertiesUtils.get_ignore_touch_rect());
    assertTrue(PropertiesUtils.get_ignore_rect_updata());
    assertEquals(EMPTY, host.call("clearIgnoreTouch", null));
    assertArrayEquals(new int[] {0, 0, 0, 0}, PropertiesUtils.get_ignore_touch_rect());
    // The update flag is true after the set and after the clear alike.
    assertTrue(PropertiesUtils.get_ignore_rect_updata());
  }

  @Test
  public void rotateParamsUseDefaultsAndEachOptionalKey() {
    assertEquals(EMPTY, host.call("setRotateParams", args("f", 1.0, "angle", 90)));
    host.call("setRotateParams", args("f", 0.5, "angle", 180, "ratio", 2.0, "flipCode", 1,
        "orientation", 3, "needRemove", true, "needExpand", true));
    host.call("setRotateParams", args("f", 0.5, "angle", 0, "flipCode", 0, "needRemove", false));
    // The fields are f, ratio, angle, whether flipCode was given, flipCode, orientation,
    // needRemove and needExpand. Absent keys give 1.35, false, 0, -1, false and false. The third
    // call logs true beside flipCode 0 because the key is present.
    assertNative("init 1.35 " + dir + " 0",
        "setRotateParams 1 1.35 90 false 0 -1 false false",
        "setRotateParams 0.5 2 180 true 1 3 true true",
        "setRotateParams 0.5 1.35 0 true 0 -1 false false");
  }

  @Test
  public void getDirRepliesWithTheFilesDirectory() {
    assertEquals(args("dir", host.context.getFilesDir().getAbsolutePath()), host.call("getDir", null));
  }

  @Test
  public void shapeLevelsReachNative() {
    assertEquals(EMPTY, host.call("setLevel", args("type", 1, "mode", 2, "level", 3)));
    assertEquals(EMPTY, host.call("clearShapeLevels", args("mode", 2)));
    // A list of double arrays logs as nested brackets, with whole values such as 1.0 printed as 1.
    List<double[]> aa = Arrays.asList(new double[] {1, 2}, new double[] {3.5});
    assertEquals(EMPTY, host.call("addShapeLevel", args("x", 4, "y", 5, "aa", aa, "cs", new int[] {7, 8})));
    assertNative("init 1.35 " + dir + " 0", "setLevel 1 2 3", "clearShapeLevels 2",
        "addShapeLevel 4 5 [[1,2],[3.5]] [7,8]");
  }

  @Test
  public void testModeReachesNative() {
    assertEquals(EMPTY, host.call("setLabel", args("mode", 1, "label", "eye")));
    assertEquals(EMPTY, host.call("setTestMode", null));
    // setLabel logs under the name setTestLabel.
    assertNative("init 1.35 " + dir + " 0", "setTestLabel 1 eye", "setTestMode");
  }

  @Test
  public void detectionCallbacksReachTheSinkOnTheMainLooperOnceDartListens() throws Exception {
    // An event raised before Dart listens is lost. "early" is not among the five events counted
    // below.
    Thread before = new Thread(() -> VaccaeOpenCVJNI.setLabels("early", new int[] {0}));
    before.start();
    before.join();
    shadowOf(Looper.getMainLooper()).idle();
    host.listen();
    int[] points = {1, 2};
    byte[] bytes = {9};
    // The callbacks run off the main thread, and nothing reaches the sink until the main looper is
    // idled.
    Thread nativeThread = new Thread(() -> {
      VaccaeOpenCVJNI.setLabels("a,b", points);
      VaccaeOpenCVJNI.setConnects(new int[] {1}, new int[] {2}, 3, new int[] {4});
      VaccaeOpenCVJNI.setTestState("eye", 1);
      VaccaeOpenCVJNI.completeTest(0.5f);
      VaccaeOpenCVJNI.previewHandler(bytes);
    });
    nativeThread.start();
    nativeThread.join();
    assertTrue(host.events.isEmpty());
    shadowOf(Looper.getMainLooper()).idle();

    // The events arrive in the order the callbacks ran.
    assertEquals(5, host.events.size());
    assertEquals(args("type", "labels", "labels", "a,b", "points", points), host.events.get(0));
    Map<?, ?> seven = (Map<?, ?>) host.events.get(1);
    assertEquals("seven", seven.get("type"));
    assertEquals(3, seven.get("index"));
    assertArrayEquals(new int[] {4}, (int[]) seven.get("outerList"));
    assertEquals(args("type", "test", "label", "eye", "state", 1), host.events.get(2));
    assertEquals(args("type", "completeTest", "ratio", 0.5f), host.events.get(3));
    assertEquals(args("type", "preview", "bytes", bytes), host.events.get(4));
    // setLabels also keeps the latest labels in curlabels.
    assertEquals("a,b", VaccaeOpenCVJNI.curlabels);
  }

  @Test
  public void msgEventsReachTheSinkUntilDetachedFromEngine() {
    host.listen();
    Map<String, Object> msg = args("type", "hello");
    EventHandler.notify("msg", msg);
    assertEquals(Collections.singletonList(msg), host.events);

    plugin.onDetachedFromEngine(host.binding);
    EventHandler.notify("msg", args("type", "late"));
    assertEquals(Collections.singletonList(msg), host.events);
    assertNull(host.messenger.getMessageHandler("arplugin"));
  }

  void assertCameraPluginsOn(Activity activity) {
    // The camera channel is registered only while an activity is attached, and the UVC plugin
    // holds that same activity.
    assertEquals(activity != null, host.messenger.getMessageHandler("plugins.flutter.io/camera") != null);
    assertSame(activity, plugin.uvcCameraPlugin.activity);
  }

  @Test
  public void activityLifecycleDrivesTheCameraPlugins() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    plugin.onAttachedToActivity(host.activityBinding(activity));
    assertCameraPluginsOn(activity);
    // A detach and reattach for a config change must leave the same state as a full detach and
    // attach.
    plugin.onDetachedFromActivityForConfigChanges();
    assertCameraPluginsOn(null);
    plugin.onReattachedToActivityForConfigChanges(host.activityBinding(activity));
    assertCameraPluginsOn(activity);
    plugin.onDetachedFromActivity();
    assertCameraPluginsOn(null);
  }
}
