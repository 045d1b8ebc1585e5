/*
 * Holds one playable audio's path, uid, id and duration as plain fields; the controller plays it
 * by its path.
 */
package com.ralberen.common.media.entity;

import android.text.TextUtils;

import com.ralberen.common.media.audio.Playable;

/**
 * 一条可播放的音频
 */
public class AudioEntity implements Playable {
    private String path;
    private String uid;
    private String audioId;
    private long duration;

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public String getPath() {
        return path;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setAudioId(String audioId) {
        this.audioId = audioId;
    }

    @Override
    public String getAudioId() {
        return audioId;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public boolean isAudioEqual(Playable playable) {
        // Only another AudioEntity can match; any other Playable is unequal.
        if (!(playable instanceof AudioEntity)) {
            return false;
        }
        AudioEntity other = (AudioEntity) playable;
        // Equality rests on uid and path alone, and audioId and duration are ignored;
        // TextUtils.equals treats two nulls as equal, so two entities with both fields null match.
        return TextUtils.equals(uid, other.uid) && TextUtils.equals(path, other.path);
    }
}
