// Stand-in for the ZEGO LiveRoom SDK (not served by any registry): audio/video configuration.
package com.zego.zegoliveroom.constants;

public class ZegoAvConfig {
    /**
     * Each value stays 0 until its setter runs, because this stub's constructor ignores the level,
     * unlike ZEGO's, which presets resolutions from it.
     */
    private int encodeWidth, encodeHeight, captureWidth, captureHeight;

    /** level: one of the SDK's preset levels; the resolutions set below replace its values. */
    public ZegoAvConfig(int level) {
    }

    public void setVideoEncodeResolution(int width, int height) {
        encodeWidth = width;
        encodeHeight = height;
    }

    public void setVideoCaptureResolution(int width, int height) {
        captureWidth = width;
        captureHeight = height;
    }

    public int getVideoCaptureResolutionWidth() {
        return captureWidth;
    }

    public int getVideoCaptureResolutionHeight() {
        return captureHeight;
    }
}
