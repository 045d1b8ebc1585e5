/*
 * Holds one tab whose icons are image addresses rather than resource ids, along with remote and
 * local page locations, an index file uri and an H5 app id, all fixed at construction. The integer
 * icon getters return 0 and hasUrlIcon returns true. Callers therefore load icons through
 * loadTabSelectIcon and loadTabUnSelectIcon, which pass the stored addresses to GlideCompat.
 */
package com.ralberen.core.tabbar.impl;

import android.widget.ImageView;

import com.ralberen.core.tabbar.view.TabEntity;
import com.ralberen.kernel.compat.GlideCompat;

public class TabUrlEntity implements TabEntity {

    public String title;
    public String selectedIcon;
    public String unSelectedIcon;
    private String mUrl;
    private String localUrl;
    private String localFileIndex;
    private String h5appId;
    private String fileIndexUri;

    public TabUrlEntity(String title, String url, String selectedIcon, String unSelectedIcon, String localUrl, String localFileIndex, String h5appId, String fileIndexUri) {
        this.title = title;
        this.mUrl = url;
        this.selectedIcon = selectedIcon;
        this.unSelectedIcon = unSelectedIcon;
        this.localUrl = localUrl;
        this.localFileIndex = localFileIndex;
        this.h5appId = h5appId;
        this.fileIndexUri = fileIndexUri;
    }

    @Override
    public String getTabTitle() {
        return title;
    }

    @Override
    public int getTabSelectedIcon() {
        return 0;
    }

    @Override
    public int getTabUnselectedIcon() {
        return 0;
    }

    @Override
    public boolean hasUrlIcon() {
        // Boolean.TRUE is auto-unboxed, so this returns true for every instance.
        return Boolean.TRUE;
    }

    @Override
    public void loadTabSelectIcon(ImageView iconView) {
        if (iconView != null) {
            // A null view is skipped. Unlike the unselected variant, the view's current drawable
            // is passed along with the address.
            GlideCompat.showImageIcon(iconView, selectedIcon, iconView.getDrawable());
        }
    }

    @Override
    public void loadTabUnSelectIcon(ImageView iconView) {
        if (iconView != null) {
            GlideCompat.showImageIcon(iconView, unSelectedIcon);
        }
    }

    @Override
    public String getUrl() {
        return mUrl;
    }

    @Override
    public String getLocalUrl() {
        return localUrl;
    }

    @Override
    public String getLocalFileIndex() {
        return localFileIndex;
    }

    @Override
    public String getFileIndexUri() {
        return fileIndexUri;
    }

    @Override
    public String getH5AppId() {
        return h5appId;
    }

    @Override
    public String toString() {
        // Lists only the local url, local file index, file index uri and remote url; the title,
        // icons and app id are left out.
        return new StringBuffer().append("TabUrlEntity[")
                .append("localUrl=").append(localUrl).append(",")
                .append("localFileIndex=").append(localFileIndex).append(",")
                .append("fileIndexUri=").append(fileIndexUri).append(",")
                .append("url=").append(mUrl).toString();
    }
}
