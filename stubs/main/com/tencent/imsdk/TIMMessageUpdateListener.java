// Stand-in for Tencent IM SDK (com.tencent.imsdk.TIMMessageUpdateListener): messages changed after delivery.
package com.tencent.imsdk;

import java.util.List;

public interface TIMMessageUpdateListener {
    boolean onMessagesUpdate(List<TIMMessage> msgs);
}
