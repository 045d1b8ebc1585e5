/*
 * Holds five strings (pkg, new_version, file_url, target_size and update_log), two booleans
 * (constraint and open) and an int versionCode, each behind a plain getter and setter. The
 * booleans use is-prefixed getters, so a bean-style reader sees the properties as constraint and
 * open. Nothing here compares versionCode with any other value.
 */
package com.ralberen.okface.result;

public class VersionData {
    private String pkg;
    private String new_version;
    private String file_url;
    private String target_size;
    private String update_log;
    private boolean constraint;
    private boolean open;
    /**
     * Unlike the string new_version, versionCode is an int, so it defaults to 0 when unset.
     * Neither value is derived from the other, so the two can disagree.
     */
    private int versionCode;

    public String getPkg() {
        return pkg;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

    public String getNew_version() {
        return new_version;
    }

    public void setNew_version(String new_version) {
        this.new_version = new_version;
    }

    public String getFile_url() {
        return file_url;
    }

    public void setFile_url(String file_url) {
        this.file_url = file_url;
    }

    public String getTarget_size() {
        return target_size;
    }

    public void setTarget_size(String target_size) {
        this.target_size = target_size;
    }

    public String getUpdate_log() {
        return update_log;
    }

    public void setUpdate_log(String update_log) {
        this.update_log = update_log;
    }

    public boolean isConstraint() {
        return constraint;
    }

    public void setConstraint(boolean constraint) {
        this.constraint = constraint;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }
}
