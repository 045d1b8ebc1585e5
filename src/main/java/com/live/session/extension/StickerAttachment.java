/*
 * Sticker attachment that carries a catalog and a sticker name, tagged with the sticker type code.
 */
package com.live.session.extension;

import com.ralberen.common.util.file.FileUtil;

/** 贴图消息的附件 */
public class StickerAttachment extends CustomAttachment {

    private final String KEY_CATALOG = "catalog";
    private final String KEY_CHARTLET = "chartlet";

    // 属性
    private String catalog; // 贴图类型
    private String chartlet; // 具体贴图

    /**
     * Leaves catalog and chartlet null.
     */
    public StickerAttachment() {
        super(CustomAttachmentType.Sticker);
    }

    public StickerAttachment(String catalog, String emotion) {
        this();
        this.catalog = catalog;
        // Stores the emotion name as returned by FileUtil.getFileNameNoEx, not the raw argument.
        this.chartlet = FileUtil.getFileNameNoEx(emotion);
    }

    public String getCatalog() {
        return catalog;
    }

    public String getChartlet() {
        return chartlet;
    }

}
