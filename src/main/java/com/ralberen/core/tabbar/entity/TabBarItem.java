/*
 * Data holder for one tab bar entry: display name, URL, normal and selected icon URLs, and several
 * file and H5 app fields. All are strings with plain getters and setters and no checks or
 * defaults.
 */
package com.ralberen.core.tabbar.entity;

public class TabBarItem {

    private String name;
    private String url;
    private String iconUrl;
    private String iconSelectUrl;
    private String fileurl;
    private String fileIndexUri;
    private String fileIndex;
    private String filePath;
    private String h5_appid;


    /**
     * Leaves every field null until the setters fill it.
     */
    public TabBarItem() {
    }

    /**
     * Parameter order differs from the field order: url comes after the two icon URLs. fileIndex
     * and h5_appid are not set here and stay null until their setters run.
     */
    public TabBarItem(String name, String iconUrl, String iconSelectUrl, String url, String fileurl, String fileIndexUri, String filePath) {
        this.name = name;
        this.iconUrl = iconUrl;
        this.iconSelectUrl = iconSelectUrl;
        this.url = url;
        this.fileIndexUri = fileIndexUri;
        this.fileurl = fileurl;
        this.filePath = filePath;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getIconSelectUrl() {
        return iconSelectUrl;
    }

    public void setIconSelectUrl(String iconSelectUrl) {
        this.iconSelectUrl = iconSelectUrl;
    }

    public String getFileurl() {
        return fileurl;
    }

    public void setFileurl(String fileurl) {
        this.fileurl = fileurl;
    }

    public String getFileIndex() {
        return fileIndex;
    }

    public void setFileIndex(String fileIndex) {
        this.fileIndex = fileIndex;
    }

    public String getH5_appid() {
        return h5_appid;
    }

    public void setH5_appid(String h5_appid) {
        this.h5_appid = h5_appid;
    }

    public String getFileIndexUri() {
        return fileIndexUri;
    }

    public void setFileIndexUri(String fileIndexUri) {
        this.fileIndexUri = fileIndexUri;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
