/*
 * Bridges Java to a native image-processing library. Native methods set up the camera pipeline,
 * detection rectangle, rotation and shape levels, while plain Java static methods forward results
 * to whichever PreviewHandler and DetectHandler is installed. The library loads once when the
 * class initializes, and initialization fails if it can't be loaded.
 */
package com.renmerix.ar;

import android.graphics.Bitmap;
import android.view.Surface;

public class VaccaeOpenCVJNI {
    static {
        System.loadLibrary("native-lib");
    }

    /**
     * Holds the last labels string given to setLabels, even when no handler is installed. Starts
     * as the empty string.
     */
    public static String curlabels = "";
    public static native void init(float scale,String storageDir,int cardType);
    public static native void preview(Surface surface);
    public static native void capture(int width,int height);
    public static native void getCameraframebitbmp(Bitmap bitmap);
    public static native void getCameraframebytes(int extCamId , int pixelType, byte[] data);
    public static native void setMapPoints(float[] mapPoints);

    /**
     * These instance natives, unlike the static ones, need an object of this class to call them.
     */
    public native int AIcloseCamz();

    public native int AITakePicProc(int pointss[]);
    public native int AIopenInit(int bInit);
    public static native void stopPreview();
    public static native void stopCature();
    public static native void setSurface(Surface surface);
    public static native void setTestLabel(int mode,String label);
    public static native void setRotateParams(double f,float ratio,int angle,boolean needFlip,int flipCode,int orientation,boolean needRemove,boolean needExpand);
    public static native void setDetectRect(int xy[]);

    public static native void setLevel( int type, int mode, int level);
    public static native void addShapeLevel( int mask_area, int level, double[][] pt, int[] labels);
    public static native void clearShapeLevels( int mode);

    /**
     * A single slot: setting it replaces the previous handler, and null turns frame forwarding
     * off.
     */
    public static PreviewHandler previewHandler;
    public static void previewHandler(byte[] data){
        if (previewHandler!=null)
            previewHandler.onPreview(data);
    }

    /**
     * Shared by setLabels, setConnects, setTestState and completeTest, and each of them does
     * nothing while it is null.
     */
    public static DetectHandler handler;
    /**
     * The handler is called before curlabels is updated, so a handler that reads curlabels still
     * sees the previous labels.
     */
    public static void setLabels(String labels,int[] states){
        if (handler!=null)
            handler.setLabels(labels,states);
        VaccaeOpenCVJNI.curlabels = labels;
    }
    public static void setConnects(int[] p1,int[] p2,int indexNum,int[] centPoints){
        if (handler!=null)
            handler.setConnects(p1,p2,indexNum,centPoints);
    }
    public static native void setTestMode();
    public static void setTestState(String sname,int itestState)
    {
        if (handler!=null)
            handler.setTestState(sname,itestState);
    }
    public static void completeTest(float aiScore){
        if (handler!=null)
            handler.completeTest(aiScore);
    }
}
