// Stand-in for Tencent IM SDK (com.tencent.imsdk.TIMImageElem): an image element; the images exist once it is uploaded.
package com.tencent.imsdk;

import java.util.ArrayList;

public class TIMImageElem extends TIMElem {
    private String path;
    private ArrayList<TIMImage> imageList = new ArrayList<>();

    public TIMImageElem() {
        type = TIMElemType.Image;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public ArrayList<TIMImage> getImageList() {
        return imageList;
    }

    void setImageList(ArrayList<TIMImage> imageList) {
        this.imageList = imageList;
    }
}
