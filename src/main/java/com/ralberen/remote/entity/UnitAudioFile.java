/*
 * Describes one audio file of a unit by id, name, url and creation time, plus an int download
 * state that the holder updates through setDownloadState.
 */
package com.ralberen.remote.entity;

/**
 * One audio file of a unit.
 */
public class UnitAudioFile {

    private String audio_id;
    private String name;
    private String url;
    /**
     * downloadState starts at 0; no state values are defined in this class.
     */
    private int downloadState;
    /**
     * createTime is text, so ordering by it depends on its format.
     */
    private String createTime;

    public String getAudio_id() {
        return audio_id;
    }

    public void setAudio_id(String audio_id) {
        this.audio_id = audio_id;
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

    public int getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
