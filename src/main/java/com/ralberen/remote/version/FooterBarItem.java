/*
 * Describes one footer tab of an H5 app: its h5_appid, title, two icon strings, a file path and
 * file url, and a list of extra FooterIcon sets, all through plain accessors with no checks.
 */
package com.ralberen.remote.version;

import java.util.List;

/**
 * One footer tab of an H5 app.
 */
public class FooterBarItem {

    private String h5_appid;
    private String title;
    private String icon;
    private String icon_active;
    /**
     * file_path and file_url are independent strings; neither setter derives the other.
     */
    private String file_path;
    private String file_url;
    /**
     * extend_ico holds extra icon sets; the getter returns the stored list, which stays null until
     * setExtend_ico runs.
     */
    private List<FooterIcon> extend_ico;

    public String getH5_appid() {
        return h5_appid;
    }

    public void setH5_appid(String h5_appid) {
        this.h5_appid = h5_appid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getIcon_active() {
        return icon_active;
    }

    public void setIcon_active(String icon_active) {
        this.icon_active = icon_active;
    }

    public String getFile_path() {
        return file_path;
    }

    public void setFile_path(String file_path) {
        this.file_path = file_path;
    }

    public String getFile_url() {
        return file_url;
    }

    public void setFile_url(String file_url) {
        this.file_url = file_url;
    }

    public List<FooterIcon> getExtend_ico() {
        return extend_ico;
    }

    public void setExtend_ico(List<FooterIcon> extend_ico) {
        this.extend_ico = extend_ico;
    }
}
