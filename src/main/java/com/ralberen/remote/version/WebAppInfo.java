/*
 * Holds the description of one hybrid web app: its id, key, name, versions, file name, online URL,
 * app type, extension JSON and footer-bar configuration. FooterBar.getTabbars reads the footer bar
 * from the instance that HybridAppManager returns.
 */
package com.ralberen.remote.version;

import com.alibaba.fastjson.JSONObject;

public class WebAppInfo {

    private int hyVersion;
    private String h5_appid;
    private String h5_appkey;
    private String h5_appName;
    private int version;

    private String filename;
    private String online_url;

    /**
     * Starts as an empty JSONObject, so the getter gives a non-null object until the setter
     * replaces it.
     */
    private JSONObject h5_app_ext = new JSONObject();

    /**
     * May be null; FooterBar.buildTabBars then returns null and no tabs are built.
     */
    private FooterBar footerBar;

    public String getH5_appid() {
        return h5_appid;
    }

    public void setH5_appid(String h5_appid) {
        this.h5_appid = h5_appid;
    }

    public String getH5_appkey() {
        return h5_appkey;
    }

    public void setH5_appkey(String h5_appkey) {
        this.h5_appkey = h5_appkey;
    }

    public String getH5_appName() {
        return h5_appName;
    }

    public void setH5_appName(String h5_appName) {
        this.h5_appName = h5_appName;
    }

    public int getH5_app_type() {
        return h5_app_type;
    }

    public void setH5_app_type(int h5_app_type) {
        this.h5_app_type = h5_app_type;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getHyVersion() {
        return hyVersion;
    }

    public void setHyVersion(int hyVersion) {
        this.hyVersion = hyVersion;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    /**
     * Defaults to 0, which is the value of TYPE_ONE_FILE. The setter accepts any int without
     * checking it against the constants below.
     */
    private int h5_app_type;

    public static final int TYPE_ONE_FILE = 0;
    public static final int TYPE_MUT_FILE = 1;

    public JSONObject getH5_app_ext() {
        return h5_app_ext;
    }

    public void setH5_app_ext(JSONObject h5_app_ext) {
        this.h5_app_ext = h5_app_ext;
    }


    public FooterBar getFooterBar() {
        return footerBar;
    }

    public void setFooterBar(FooterBar footerBar) {
        this.footerBar = footerBar;
    }

    public String getOnline_url() {
        return online_url;
    }

    public void setOnline_url(String online_url) {
        this.online_url = online_url;
    }


}
