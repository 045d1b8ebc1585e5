// Stand-in for Aliyun mobile push's CPushMessage (com.alibaba.sdk.android.push, not served by a registry): a pushed message.
package com.alibaba.sdk.android.push.notification;

public class CPushMessage {

    private String title;
    private String content;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
