/*
 * Names each app storage folder by a relative path ending in "/", which StorageUtil appends to its
 * root; checkValid makes one folder per constant, so a new constant gets its folder at init.
 */
package com.ralberen.common.util.storage;

/**
 * App storage folders; each is a sub folder of the storage root.
 */
public enum StorageType {
    TYPE_LOG("log/"),
    TYPE_TEMP("temp/"),
    TYPE_HCACHE("hcache/"),
    TYPE_VIDEO("video/"),
    TYPE_AUDIO("audio/"),
    TYPE_AGORA_LOG("agoralog/"),
    TYPE_H5APP("h5app/");

    private final String storageDirectoryName;

    StorageType(String dirName) {
        this.storageDirectoryName = dirName;
    }

    public String getStoragePath() {
        return storageDirectoryName;
    }
}
