/*
 * Connects a Flutter app to a native OpenCV detection library: calls on the "arplugin" method
 * channel configure the native side (init, masks, detection rectangle, rotation parameters, shape
 * levels) and start or stop capture and preview on background threads. Native callbacks are turned
 * into maps and pushed to Dart over the "arpluginevent" event channel. On engine attach both
 * channels are wired, a callback is registered with EventHandler under "msg", the native handlers
 * are installed and the library is initialised once, guarded by the shared isInit flag. Activity
 * lifecycle calls are forwarded to a UVC camera plugin and to a per-activity camera
 * MethodCallHandlerImpl.
 */
package com.renmerix.arplugin;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.renmerix.ar.DetectHandler;
import com.renmerix.ar.EventHandler;
import com.renmerix.ar.FileUtil;
import com.renmerix.ar.PreviewHandler;
import com.renmerix.ar.PropertiesUtils;
import com.renmerix.ar.VaccaeOpenCVJNI;
import com.uvccamera.FlutterUVCCameraPlugin;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.camera.CameraPermissions;
import io.flutter.plugins.camera.MethodCallHandlerImpl;
import io.flutter.view.TextureRegistry;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ArpluginPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {
  private MethodChannel channel;
  private MethodCallHandlerImpl methodCallHandler;
  private FlutterPlugin.FlutterPluginBinding flutterPluginBinding;
  Context context;
  TextureRegistry textureRegistry;
  EventHandler.Callback callback;
  private static final String EVENT_CHANNEL = "arpluginevent";
  /**
   * Set only by the event channel's onListen, so it stays null until Dart subscribes; both
   * forwarding paths check for null and silently drop events sent before that.
   */
  public EventChannel.EventSink eventSink;
  boolean init = false;
  long t = 0;
  FlutterUVCCameraPlugin uvcCameraPlugin = new FlutterUVCCameraPlugin();
  float defaultratio = 2f;
  /**
   * These hold the texture from the most recent createTexture call; each preview request releases
   * the previous texture and replaces it with a new one.
   */
  long surfaceId = 0;
  Surface surface;
  SurfaceTexture surfaceTexture;
  TextureRegistry.SurfaceTextureEntry surfaceTextureEntry;
  /**
   * Registers a new SurfaceTexture with Flutter's texture registry and wraps it in a Surface that
   * native code can draw into; the returned id is what Dart uses to show that texture.
   */
  private long createTexture() {
    if (surfaceTextureEntry != null) {
      surface.release();
      surfaceTextureEntry.release();
    }
    surfaceTextureEntry = textureRegistry.createSurfaceTexture();
    surfaceTexture = surfaceTextureEntry.surfaceTexture();
    surface = new Surface(surfaceTexture);
    surfaceId = surfaceTextureEntry.id();
    return surfaceId;
  }
  /**
   * Asks for CAMERA only when it is not already granted, using request code 1.
   */
  void requestPermission(Activity activity) {
    if (ContextCompat.checkSelfPermission(activity,
            Manifest.permission.CAMERA)
            != PackageManager.PERMISSION_GRANTED) {
      ActivityCompat.requestPermissions(activity,
              new String[]{Manifest.permission.CAMERA},
              1);
    }
  }
  boolean isCapture = false,isPreview = false;
  /**
   * Shared by init(), initMask and the "init" call so the attach-time and mask paths run
   * VaccaeOpenCVJNI.init only if nothing has initialised it yet.
   */
  boolean isInit = false;
  /**
   * The native capture runs on its own new thread, so the channel handler returns at once; every
   * call starts another thread.
   */
  void capture(int w,int h){
    isCapture = true;
    new Thread(new Runnable() {
      @Override
      public void run() {
        VaccaeOpenCVJNI.capture(w,h);
      }
    }).start();
  }
  /**
   * Draws into the current surface field, so createTexture must run first, as the "preview" branch
   * does.
   */
  void preview(){
    isPreview = true;
    new Thread(new Runnable() {
      @Override
      public void run() {
        VaccaeOpenCVJNI.preview(surface);
      }
    }).start();
  }
  @Override
  public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
    Map<String, Object> reply=new HashMap<>();
    // cardType is optional and defaults to 0; unlike the other paths this always re-initialises
    // with ratio 1.35, even after the attach-time init.
    if (call.method.equals("init")) {
      Map param = (Map) call.arguments;
      int type=0;
      if(param.containsKey("cardType")) {
        // Flutter's standard codec delivers small Dart ints as Integer, which is why a plain int
        // cast works here and in the branches below.
        type = (int) param.get("cardType");
      }
      isInit = true;
      VaccaeOpenCVJNI.init(1.35f, FileUtil.getDir(context),type);
      result.success(new HashMap<String, Object>());
    } else if (call.method.equals("initMask")) {
      if(!isInit) {
        VaccaeOpenCVJNI.init(1.35f, FileUtil.getDir(context),0);
        isInit = true;
      }
      Map param = (Map) call.arguments;
      // "mask" must be present and is a comma-separated list; "a,b" yields two FileUtil.checkMask
      // calls, one for "a" and one for "b".
      String files = (String) param.get("mask");
      String[] fs = files.split(",");
      for(int i=0;i<fs.length;i++){
        FileUtil.checkMask(context,fs[i]);
      }
      result.success(new HashMap<String, Object>());
    } else if (call.method.equals("setDetectRect")) {
      Map param = (Map) call.arguments;
      // A Dart Int32List arrives as int[], and a Float32List as float[] in the next branch.
      VaccaeOpenCVJNI.setDetectRect((int[]) param.get("rc"));
      result.success(new HashMap<String, Object>());
    } else if (call.method.equals("setMapPoints")) {
      Map param = (Map) call.arguments;
      VaccaeOpenCVJNI.setMapPoints((float[]) param.get("pts"));
      result.success(new HashMap<String, Object>());
    } else if (call.method.equals("capture")) {
      // The reply is sent before capture starts so Dart is not kept waiting; size defaults to
      // 1280x720 when arguments are null or lack "width", and "height" is read only together with
      // "width".
      result.success(reply);
      Map param = (Map) call.arguments;
      int w = 1280,h = 720;
      if(param!=null&&param.containsKey("width")) {
        w = (int) param.get("width");
        h = (int) param.get("height");
      }
      capture(w,h);
    } else if (call.method.equals("stopCapture")) {
      VaccaeOpenCVJNI.stopCature();
      isCapture = false;
      result.success(new HashMap<String, Object>());
    } else if (call.method.equals("preview")) {
      // The texture id goes into the reply before the preview thread starts, so the Surface
      // already exists when native drawing begins.
      reply.put("id",createTexture());
      result.success(reply);
      preview();
    } else if (call.method.equals("stopPreview")) {
      VaccaeOpenCVJNI.stopPreview();
      isPreview = false;
      // Stopping the preview also clears the ignore-touch state set by setIgnoreTouch.
      PropertiesUtils.clear_ignore_updata_flag();
      result.success(new HashMap<String, Object>());
    } else if (call.method.equals("setIgnoreTouch")) {
        Map param = (Map) call.arguments;
        PropertiesUtils.setPropIgnoreRect((int[]) param.get("rc"));
        result.success(new HashMap<String, Object>());
    } else if (call.method.equals("clearIgnoreTouch")) {
      PropertiesUtils.clear_ignore_updata_flag();
      result.success(new HashMap<String, Object>());
    } else if (call.method.equals("setRotateParams")) {
        Map param = (Map) call.arguments;
      // "f" and "angle" are required; ratio comes in as a Double and is narrowed to float,
      // defaulting to 1.35. The mere presence of "flipCode" turns flipping on. Example: {f: 1.0,
      // angle: 90} gives setRotateParams(1.0, 1.35, 90, false, 0, -1, false, false).
      double ff = (double)param.get("f");
      float ratio=1.35f;
      if(param.containsKey("ratio"))
        ratio  = (float)(double) (param.get("ratio"));
      int angle = (int)(param.get("angle"));
      boolean needflip = false;
      int flipcode = 0;
      if(param.containsKey("flipCode")) {
        needflip = true;
        flipcode = (int)(param.get("flipCode"));
      }
      int orientation = -1;
      if(param.containsKey("orientation"))
        orientation = (int)(param.get("orientation"));
        boolean removeBg=false;
        if(param.containsKey("needRemove"))
          removeBg = (boolean)param.get("needRemove");
        boolean expand=false;
        if(param.containsKey("needExpand"))
          expand = (boolean)param.get("needExpand");
      VaccaeOpenCVJNI.setRotateParams(ff,ratio,angle,needflip,flipcode,orientation,removeBg,expand);
      result.success(new HashMap<String, Object>());
    } else if (call.method.equals("getDir")) {
      // Double-brace initialisation creates an anonymous HashMap subclass whose result is {"dir":
      // the FileUtil directory}.
      result.success(new HashMap<String, Object>() {{
        put("dir", FileUtil.getDir(context));
      }});
    }else if (call.method.equals("setLevel")) {
      Map param = (Map) call.arguments;
      // All three of "type", "mode" and "level" are required ints.
      VaccaeOpenCVJNI.setLevel((int)param.get("type"),(int)param.get("mode"),(int)param.get("level"));
      result.success(new HashMap<String, Object>());
    }else if (call.method.equals("clearShapeLevels")) {
      Map param = (Map) call.arguments;
      int mode = (int)param.get("mode");
      VaccaeOpenCVJNI.clearShapeLevels(mode);
      result.success(new HashMap<String, Object>());
    }else if (call.method.equals("addShapeLevel")) {
      Map param = (Map) call.arguments;
      int x = (int)param.get("x");
      int y = (int)param.get("y");
      // Each Dart Float64List in "aa" arrives as a double[], and the list is turned into the
      // double[][] the native call takes.
      List<double[]> list = (List)param.get("aa");
      double[][] aa = list.toArray(new double[0][]);
      int[] cs = (int[])(param.get("cs"));
      VaccaeOpenCVJNI.addShapeLevel(x,y,aa,cs);
      result.success(new HashMap<String, Object>());
    }else if (call.method.equals("setLabel")) {
      Map param = (Map) call.arguments;
      VaccaeOpenCVJNI.setTestLabel((int)param.get("mode"),(String)param.get("label"));
      result.success(new HashMap<String, Object>());
    }else if (call.method.equals("setTestMode")) {
      VaccaeOpenCVJNI.setTestMode();
      result.success(new HashMap<String, Object>());
    }
  }

  @Override
  public void onAttachedToEngine(@NonNull FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
    // Kept so onAttachedToActivity can reach the messenger and texture registry.
    this.flutterPluginBinding = flutterPluginBinding;
    context = flutterPluginBinding.getApplicationContext();
    channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "arplugin");
    channel.setMethodCallHandler(this);
    textureRegistry = flutterPluginBinding.getTextureRegistry();
    BinaryMessenger binaryMessenger = flutterPluginBinding.getBinaryMessenger();
    uvcCameraPlugin.onAttachedToEngine(flutterPluginBinding);
    EventChannel eventChannel = new EventChannel(binaryMessenger, EVENT_CHANNEL);
    eventChannel.setStreamHandler(new EventChannel.StreamHandler() {
      @Override
      public void onListen(Object o, EventChannel.EventSink sink) {
        eventSink = sink;
      }
      @Override
      public void onCancel(Object o) {
      }
    });
    // Maps posted through EventHandler under "msg" go straight to the sink on the caller's thread,
    // unlike sendMsg, which switches to the main thread.
    callback = new EventHandler.Callback() {
      @Override
      public void handle(Map params) {
        if(eventSink!=null)
          eventSink.success(params);
      }
    };
    EventHandler.addHandler("msg",callback);
    // Runs after the channels are set up so the native handlers can find them once the library
    // starts calling back.
    init();
  }

  void init(){
    // Each native callback becomes a map whose "type" tells Dart which payload it carries:
    // "labels", "seven", "test" or "completeTest".
    VaccaeOpenCVJNI.handler = new DetectHandler() {
      @Override
      public void setLabels(String labels,int[] points) {
        Map<String, Serializable> ret = new HashMap<>();
        ret.put("type", "labels");
        ret.put("labels", labels);
        ret.put("points",points);
        sendMsg(ret);
      }
      @Override
      public void setConnects(int[] p1,int[] p2,int indexNum,int[] centPoints) {
        Map<String, Serializable> ret = new HashMap<>();
          ret.put("type","seven");
          ret.put("data",p1);
          ret.put("outerList",centPoints);
          ret.put("data0",p2);
          ret.put("index",indexNum);
          sendMsg(ret);
      }

      @Override
      public void setTestState(String text, int state) {
        Map<String, Serializable> ret = new HashMap<>();
        ret.put("type", "test");
        ret.put("label",text);
        ret.put("state",state);
        sendMsg(ret);
      }

      @Override
      public void completeTest(float ratio) {
        Map<String, Serializable> ret = new HashMap<>();
        ret.put("type", "completeTest");
        ret.put("ratio",ratio);
        sendMsg(ret);
      }
    };
    // Preview frames reach Dart as raw bytes under type "preview".
    VaccaeOpenCVJNI.previewHandler = new PreviewHandler() {
      @Override
      public void onPreview(byte[] bytes) {
        Map<String, Serializable> ret = new HashMap<>();
        ret.put("type", "preview");
        ret.put("bytes", bytes);
        sendMsg(ret);
      }
    };
    init = true;
    // Attach-time init uses card type 0; a later "init" call from Dart initialises again with its
    // own type.
    if(!isInit) {
      VaccaeOpenCVJNI.init(1.35f,FileUtil.getDir(context),0);
      isInit = true;
    }
  }
  void sendMsg(Map<String, Serializable> ret){
    // Native callbacks can come from the capture or preview threads, while a Flutter EventSink
    // must be used on the platform thread, so every message is posted to the main looper.
    Handler mainHandler = new Handler(Looper.getMainLooper());
    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        if(eventSink!=null)
          eventSink.success(ret);
      }
    });
  }
  /**
   * The camera handler is built from the engine binding stored in onAttachedToEngine, plus this
   * activity's permission-result registration.
   */
  @Override
  public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
    maybeStartListening(
            binding.getActivity(),
            flutterPluginBinding.getBinaryMessenger(),
            binding::addRequestPermissionsResultListener,flutterPluginBinding.getTextureRegistry());
    uvcCameraPlugin.onAttachedToActivity(binding);
  }
  private void maybeStartListening(
          Activity activity,
          BinaryMessenger messenger,
          CameraPermissions.PermissionsRegistry permissionsRegistry,TextureRegistry textureRegistry) {
    methodCallHandler =
            new MethodCallHandlerImpl(
                    activity, messenger, new CameraPermissions(), permissionsRegistry, textureRegistry);
  }
  /**
   * onAttachedToActivity already forwards attach to the UVC plugin, so on reattach it receives
   * both an attach and a reattach call.
   */
  @Override
  public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
    onAttachedToActivity(binding);
    uvcCameraPlugin.onReattachedToActivityForConfigChanges(binding);
  }

  @Override
  public void onDetachedFromActivityForConfigChanges() {
    onDetachedFromActivity();
    uvcCameraPlugin.onDetachedFromActivityForConfigChanges();
  }

  @Override
  public void onDetachedFromActivity() {
    // The null check lets detach run more than once, which happens when config-change detach is
    // followed by a normal detach.
    if (methodCallHandler != null) {
      methodCallHandler.stopListening();
      methodCallHandler = null;
    }
    uvcCameraPlugin.onDetachedFromActivity();
  }

  @Override
  public void onDetachedFromEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
    channel.setMethodCallHandler(null);
    // Removing the callback stops EventHandler from forwarding "msg" events through this plugin
    // after it leaves the engine.
    EventHandler.remove("msg",callback);
    // Likewise the native handlers installed by init() no longer forward through this plugin.
    VaccaeOpenCVJNI.handler = null;
    VaccaeOpenCVJNI.previewHandler = null;
    uvcCameraPlugin.onDetachedFromEngine(binding);
    flutterPluginBinding = null;
  }
}
