// Stand-in for Tencent IM SDK (com.tencent.imsdk.ext.message.TIMMessageExt): the extended view of a message.
package com.tencent.imsdk.ext.message;

import com.tencent.imsdk.TIMMessage;

public class TIMMessageExt {
    private final TIMMessage message;

    public TIMMessageExt(TIMMessage message) {
        this.message = message;
    }
}
