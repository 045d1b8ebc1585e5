/*
 * Holds a file's local path and its remote url, either of which may be null. MsgAdapter loads an
 * image from the path when it is non-empty and from the url otherwise.
 */
package com.chat.kit.msg.attachment;

/**
 * A file attached to a message: the local path and the remote url.
 */
public class FileAttachment implements MsgAttachment {

    private String path;

    private String url;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
