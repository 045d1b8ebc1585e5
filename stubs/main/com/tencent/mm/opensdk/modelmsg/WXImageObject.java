// Stand-in for the WeChat OpenSDK image object (com.tencent.mm.opensdk.modelmsg.WXImageObject).
package com.tencent.mm.opensdk.modelmsg;

import android.os.Bundle;

import java.io.File;

public class WXImageObject implements WXMediaMessage.IMediaObject {
    public byte[] imageData;
    public String imagePath;

    public void setImagePath(String path) {
        imagePath = path;
    }

    @Override
    public void serialize(Bundle bundle) {
        bundle.putByteArray("_wximageobject_imageData", imageData);
        bundle.putString("_wximageobject_imagePath", imagePath);
    }

    @Override
    public void unserialize(Bundle bundle) {
        imageData = bundle.getByteArray("_wximageobject_imageData");
        imagePath = bundle.getString("_wximageobject_imagePath");
    }

    @Override
    public int type() {
        return TYPE_IMAGE;
    }

    /**
     * A missing file at imagePath fails here, while the OpenSDK lets it pass.
     */
    @Override
    public boolean checkArgs() {
        if (imageData != null && imageData.length > 0)
            return imageData.length <= 26214400;
        return imagePath != null && new File(imagePath).isFile() && new File(imagePath).length() <= 26214400;
    }
}
