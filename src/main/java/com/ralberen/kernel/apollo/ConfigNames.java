/*
 * Key strings for the config lookups, each matching a top-level key that the sync writes into
 * ConfigTable and that the getters read back. The keys mix dotted and underscored forms and must
 * be used exactly as written.
 */
package com.ralberen.kernel.apollo;

public class ConfigNames {

    /**
     * KSVC开关
     */
    public static final String AI_RECORD_KSVC_V2 = "ai.record.ksvc_v2";
    public static final String RTC_RECORD_KSVC_V2 = "rtc.record.ksvc_v2";
    /**
     * Only the key is fixed here; which getter reads it, and so how its value is parsed, is
     * decided by the caller.
     */
    public static final String RTC_RECORD_MIN_STORAGE = "rtc.record.min.storage";

    /**
     * RTC 预加载SDK开关
     */
    public static final String RTC_PRELOADING = "rtc.preloading";

    /**
     * RTC请求是否走httpdns解析
     */
    public static final String APP_RTC_DNS = "app.rtc.httpdns";
    /**
     * 是否走httpdns
     */
    public static final String APP_DNS = "app.httpdns";
    /**
     * 首页超时时间
     */
    public static final String APP_HOME_TIMEOUT = "app.home.timeout";
    /**
     * 网络请求UserAgent
     */
    public static final String APP_HTTP_USER_AGENT = "app_http_user_agent";
    /**
     * 播放器内核。
     */
    public static final String PLAYER_CORE = "player.core";
    /**
     * 播放器超时。
     */
    public static final String PLAYER_TIMEOUT = "player.timeout";
    /**
     * 视频播放器内核
     */
    public static final String PLAYER_VIDEO_CORE = "player.video.core";
    /**
     * H5容器开关
     */
    public static final String APP_H5_IN = "app.h5.in_v2";
}
