/*
 * Image message that adds width and height to the file message, keeping them in fields and in ext
 * under the keys w and h. The setters push values into ext, and the setExt and loadExt overrides
 * pull them back out after the parent has replaced ext, so the fields follow whatever ext now
 * holds.
 */
package com.chat.kit.msg;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;

public class ImageMessage extends FileMessage {
    @JSONField(serialize = false)
    private int     width;

    @JSONField(serialize = false)
    private int     height;

    private static final String KEY_WIDTH = "w";

    private static final String KEY_HEIGHT = "h";

    public ImageMessage() {
        super(MsgType.image);
    }

    @Override
    public void setBody(String body) {
        super.setBody(body);
    }

    @Override
    public void setExt(JSONObject ext) {
        super.setExt(ext);

        // A key missing from ext leaves the previous width or height in place; ext {w: 640} sets
        // width to 640 and keeps the old height.
        if (ext != null) {
            // 更新宽高信息
            if (ext.containsKey(KEY_WIDTH)) {
                // Reads from the inherited ext field after super.setExt, not from the argument.
                this.width = super.ext.getIntValue(KEY_WIDTH);
            }
            if (ext.containsKey(KEY_HEIGHT)) {
                this.height = super.ext.getIntValue(KEY_HEIGHT);
            }
        }
    }

    @Override
    public void loadExt(String extString) {
        super.loadExt(extString);
        // This is the same sync as setExt, applied to ext after the parent has parsed it from a
        // string.
        if (ext.containsKey(KEY_WIDTH)) {
            this.width = ext.getIntValue(KEY_WIDTH);
        }
        if (ext.containsKey(KEY_HEIGHT)) {
            this.height = ext.getIntValue(KEY_HEIGHT);
        }
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
        getExt().put(KEY_WIDTH, width);
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
        getExt().put(KEY_HEIGHT, height);
    }
}
