// Stand-in for Tencent IM SDK (com.tencent.imsdk.TIMImage): one stored size of an uploaded image.
package com.tencent.imsdk;

public class TIMImage {
    private final TIMImageType type;
    private final String url;
    private final long width;
    private final long height;

    TIMImage(TIMImageType type, String url, long width, long height) {
        this.type = type;
        this.url = url;
        this.width = width;
        this.height = height;
    }

    public TIMImageType getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public long getWidth() {
        return width;
    }

    public long getHeight() {
        return height;
    }
}
