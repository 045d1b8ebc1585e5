/*
 * Lazily created, process-wide holder of two version strings, both fixed when the instance is
 * built.
 */
package com.lanvatia.aiengine;

/**
 * SDK 版本信息
 */
public final class SdkInfo {
    private static SdkInfo _instance = null;

    /* Java 层版本 */
    public final String version = "2.1.0";
    /* 内核版本 */
    public final String commonSdkVersion = "2.1.0";

    private SdkInfo() {
    }

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized SdkInfo singleton() {
        if (_instance == null)
            _instance = new SdkInfo();
        return _instance;
    }

    @Override
    public String toString() {
        return "SdkInfo{version=" + version + ", commonSdkVersion=" + commonSdkVersion + "}";
    }
}
