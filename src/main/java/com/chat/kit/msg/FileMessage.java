/*
 * Message subclass for files that keeps file metadata both in plain fields and in the inherited
 * ext object. Each setter except setPath writes its value into ext under a short key, while the
 * getters read only the fields. Both constructors pass a type code up through TextMessage, so
 * ImageMessage reuses this class by supplying MsgType.image.
 */
package com.chat.kit.msg;

import com.alibaba.fastjson.annotation.JSONField;

public class FileMessage extends TextMessage {

    /**
     * Fastjson skips these fields when serializing; five of them are mirrored into ext by their
     * setters, while path is kept only in its field.
     */
    @JSONField(serialize = false)
    private String path;
    @JSONField(serialize = false)
    private long   size;
    @JSONField(serialize = false)
    private String md5;
    @JSONField(serialize = false)
    private String url;
    @JSONField(serialize = false)
    private String displayName;
    @JSONField(serialize = false)
    private String extension;

    /**
     * Keys used inside ext differ from the field names: for example, displayName is stored under
     * name and extension under exn.
     */
    private static final String KEY_SIZE = "size";

    private static final String KEY_MD5 = "md5";

    private static final String KEY_URL = "url";

    private static final String KEY_NAME = "name";

    private static final String KEY_EXT = "exn";

    /**
     * Both constructors reach TextMessage(int), which, unlike TextMessage(), assigns no message
     * id.
     */
    public FileMessage() {
        super(MsgType.file);
    }

    public FileMessage(int msgtype) {
        super(msgtype);
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
        // The size is boxed into ext as a number, so setSize(2048) puts the entry size: 2048.
        getExt().put(KEY_SIZE, size);
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
        getExt().put(KEY_MD5, md5);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
        getExt().put(KEY_URL, url);
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
        getExt().put(KEY_NAME, displayName);
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
        getExt().put(KEY_EXT, extension);
    }
}
