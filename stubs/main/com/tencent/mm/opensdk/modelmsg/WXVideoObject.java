// Stand-in for the WeChat OpenSDK video object (com.tencent.mm.opensdk.modelmsg.WXVideoObject).
package com.tencent.mm.opensdk.modelmsg;

import android.os.Bundle;

public class WXVideoObject implements WXMediaMessage.IMediaObject {
    public String videoUrl;

    @Override
    public void serialize(Bundle bundle) {
        bundle.putString("_wxvideoobject_videoUrl", videoUrl);
    }

    @Override
    public void unserialize(Bundle bundle) {
        videoUrl = bundle.getString("_wxvideoobject_videoUrl");
    }

    @Override
    public int type() {
        return TYPE_VIDEO;
    }

    @Override
    public boolean checkArgs() {
        return videoUrl != null && videoUrl.length() > 0 && videoUrl.length() <= 10240;
    }
}
