/*
 * Pairs a sound id with a path string; both are stored and returned as they are, with no checks.
 */
package com.quavovo.ailive.download.result;

/**
 * One sound effect of the course media: its id and its url (after download, the local file).
 */
public class SoundItem {

    /**
     * Stays 0 until setSid is called.
     */
    private int sid;
    private String path;

    public int getSid() {
        return sid;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
