// Stand-in for the WeChat OpenSDK message (com.tencent.mm.opensdk.modelmsg.WXMediaMessage).
package com.tencent.mm.opensdk.modelmsg;

import android.os.Bundle;

public final class WXMediaMessage {
    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject object) {
        mediaObject = object;
    }

    public interface IMediaObject {
        int TYPE_TEXT = 1;
        int TYPE_IMAGE = 2;
        int TYPE_VIDEO = 4;
        int TYPE_URL = 5;

        void serialize(Bundle bundle);

        void unserialize(Bundle bundle);

        int type();

        boolean checkArgs();
    }

    final boolean checkArgs() {
        if (thumbData != null && thumbData.length > 65536)
            return false;
        if (title != null && title.length() > 512)
            return false;
        if (description != null && description.length() > 1024)
            return false;
        return mediaObject != null && mediaObject.checkArgs();
    }
}
