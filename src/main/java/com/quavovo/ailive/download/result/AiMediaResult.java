/*
 * A plain data holder with one getter and one setter per media list; nothing is copied or checked,
 * and each list stays null until its setter runs.
 */
package com.quavovo.ailive.download.result;

import java.util.List;

/**
 * The course media list of an AI class: sound effects by id, and the urls of audio, images, svga and video.
 */
public class AiMediaResult {

    /**
     * Sound effects carry an id along with their path, unlike the other lists, which hold plain
     * url strings.
     */
    private List<SoundItem> sound;
    private List<String> audio;
    private List<String> image;
    private List<String> svga;
    private List<String> video;

    public List<SoundItem> getSound() {
        return sound;
    }

    public void setSound(List<SoundItem> sound) {
        this.sound = sound;
    }

    public List<String> getAudio() {
        return audio;
    }

    public void setAudio(List<String> audio) {
        this.audio = audio;
    }

    public List<String> getImage() {
        return image;
    }

    public void setImage(List<String> image) {
        this.image = image;
    }

    public List<String> getSvga() {
        return svga;
    }

    public void setSvga(List<String> svga) {
        this.svga = svga;
    }

    public List<String> getVideo() {
        return video;
    }

    public void setVideo(List<String> video) {
        this.video = video;
    }
}
