package com.renmerix.ar;

public interface PreviewHandler{
    void onPreview(byte[] data);
}
