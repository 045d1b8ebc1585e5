/*
 * Holds one tab backed by drawable resource ids. The title, both icon ids, a url and an H5 app id
 * are fixed at construction and returned unchanged by the TabEntity getters. hasUrlIcon returns
 * false and both icon-loading methods do nothing, so callers must use the integer icon ids.
 */
package com.ralberen.core.tabbar.impl;

import android.widget.ImageView;

import com.ralberen.core.tabbar.view.TabEntity;

public class TabEntitySimple implements TabEntity {
    public String title;
    public int selectedIcon;
    public int unSelectedIcon;
    private String mUrl;
    private String h5Appid;

    public TabEntitySimple(String title, int selectedIcon, int unSelectedIcon, String url, String h5Appid) {
        this.title = title;
        this.selectedIcon = selectedIcon;
        this.unSelectedIcon = unSelectedIcon;
        this.mUrl = url;
        this.h5Appid = h5Appid;
    }

    @Override
    public String toString() {
        return "TabEntitySimple{ title="+title+",h5AppId="+h5Appid+",mUrl="+mUrl+",selectedIcon="+selectedIcon+",unSelectedIcon="+unSelectedIcon+" }";
    }

    @Override
    public String getTabTitle() {
        return title;
    }

    @Override
    public int getTabSelectedIcon() {
        return selectedIcon;
    }

    @Override
    public int getTabUnselectedIcon() {
        return unSelectedIcon;
    }

    @Override
    public String getUrl() {
        return mUrl;
    }

    @Override
    public String getH5AppId() {
        return h5Appid;
    }

    /**
     * No file index, local url or local file index is kept, so these three getters return null.
     */
    @Override
    public String getFileIndexUri() {
        return null;
    }

    @Override
    public String getLocalUrl() {
        return null;
    }

    @Override
    public String getLocalFileIndex() {
        return null;
    }

    @Override
    public boolean hasUrlIcon() {
        return false;
    }

    @Override
    public void loadTabSelectIcon(ImageView iconView) {

    }

    @Override
    public void loadTabUnSelectIcon(ImageView iconView) {

    }
}
