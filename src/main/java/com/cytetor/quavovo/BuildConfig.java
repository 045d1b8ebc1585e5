package com.cytetor.quavovo;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String FLAVOR = "quavovo_pro_vivo";
    public static final String userAgent = "";
    public static final String op_appKey = "YOUR_OP_APP_KEY";
    public static final String BUILD_TYPE = "release";
    public static final String op_appSecret = "YOUR_OP_APP_SECRET";
    public static final String BUILD_VERSION = "6.8.1";
    public static final String mi_appId = "YOUR_MI_APP_ID";
    public static final String mi_appKey = "YOUR_MI_APP_KEY";
    public static final String BUILD_TIME = "2021-09-01 13:17";
    public static final String APPLICATION_ID = "com.cytetor.quavovo";
    public static final String RebotType = "SCE00001348";
    public static final String VERSION_NAME = "6.8.1";
    public static final int VERSION_CODE = 681;
    public static final String envMode = "pro";
    public static final String appId = "YOUR_APP_ID";
    public static final String wx_template_id = "YOUR_WX_TEMPLATE_ID";
    public static final String SplashTheme = "quavovo";
    public static final String wx_appKey = "YOUR_WX_APP_KEY";
    public static final String hybridVersion = "7.0.0";
    public static final int debugPort = 9998;
}
