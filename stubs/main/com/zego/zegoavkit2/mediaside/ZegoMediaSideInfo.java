// Stand-in for the ZEGO LiveRoom SDK (not served by any registry): media side info.
package com.zego.zegoavkit2.mediaside;

public class ZegoMediaSideInfo {
    private IZegoMediaSideCallback callback;

    /** Side info comes only with a published stream's frames; no publisher in this process sends any. */
    public void setZegoMediaSideCallback(IZegoMediaSideCallback callback) {
        this.callback = callback;
    }
}
