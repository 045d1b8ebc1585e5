/*
 * Sticker attachment carrying a catalog and a chartlet name, always tagged with the Sticker
 * subtype, since the two-argument constructor chains to the no-argument one that sets it.
 */
package com.chat.kit.session.extension;

import com.ralberen.common.util.file.FileUtil;

/**
 * 贴图消息
 */
public class StickerAttachment extends CustomAttachment {

    private final String KEY_CATALOG = "catalog";
    private final String KEY_CHARTLET = "chartlet";

    private String catalog;        // 目录
    private String chartlet;    // 贴图唯一标识

    public StickerAttachment() {
        super(CustomAttachmentType.Sticker);
    }

    public StickerAttachment(String catalog, String chartlet) {
        this();
        this.catalog = catalog;
        // The chartlet is stored without its file extension, as stripped by
        // FileUtil.getFileNameNoEx.
        this.chartlet = FileUtil.getFileNameNoEx(chartlet);
    }

    public String getCatalog() {
        return catalog;
    }

    public String getChartlet() {
        return chartlet;
    }
}
