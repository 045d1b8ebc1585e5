/*
 * Describes one tab: a title, and icons given either as resource ids or loaded into an ImageView
 * by the tab itself, as hasUrlIcon reports. It also carries remote, local and index-file locations
 * and an H5 app id.
 */
package com.ralberen.core.tabbar.view;

import android.widget.ImageView;

public interface TabEntity {
    String getTabTitle();

    int getTabSelectedIcon();

    /**
     * 未选中
     */
    int getTabUnselectedIcon();

    /**
     * url 返回路径
     */
    String getUrl();

    String getH5AppId();

    String getFileIndexUri();

    /**
     * 本地路径
     */
    String getLocalUrl();

    String getLocalFileIndex();

    boolean hasUrlIcon();

    void loadTabSelectIcon(ImageView iconView);

    void loadTabUnSelectIcon(ImageView iconView);
}
