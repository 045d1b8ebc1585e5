// Stand-in for Tencent IM SDK (com.tencent.imsdk.TIMImageType): the sizes an uploaded image is kept in.
package com.tencent.imsdk;

public enum TIMImageType {
    Original, Thumb, Large
}
