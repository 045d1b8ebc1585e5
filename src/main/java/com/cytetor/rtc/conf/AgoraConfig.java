/*
 * Holds static RTC settings, namely a replaceable app id, a fixed certificate and an enable flag,
 * and builds media channel keys from them through DynamicKey4. newBuildChannelKey reads the app id
 * at call time, so setAppId must run first for a new id to be used in keys.
 */
package com.cytetor.rtc.conf;

import com.cytetor.rtc.util.DynamicKey4;

import java.util.Date;
import java.util.Random;

/**
 * 配置
 */
public class AgoraConfig {

    /**
     * app_id
     */
    private static String APP_ID="YOUR_AGORA_APP_ID";
    /**
     * 是否启用认证
     */
    public static final boolean enableMediaCertificate=true; 

    /**
     * 认证证书
     */
    public static final String certificate="YOUR_AGORA_APP_CERTIFICATE";

    /**
     * 设置app id
     * @param appId
     */
    public static void setAppId(String appId) {
        AgoraConfig.APP_ID = appId;
    }

    /**
     * 新构建频道密钥
     * @param channelName 频道名称
     * @param uid 用户ID
     * @return 失败时返回app id
     */
    public static final String newBuildChannelKey(String channelName, long uid) {
        String dynamicKey = getAppId();
        // Despite its name, this is the current time in whole seconds since the epoch, narrowed to
        // int, and it is passed as the key's timestamp argument.
        final int expiredTs = (int) (new Date().getTime() / 1000);
        int randomInt = new Random().nextInt();

        try {
            dynamicKey = DynamicKey4.generateMediaChannelKey(
                    getAppId(), certificate, channelName,
                    expiredTs, randomInt, uid, 0
            );
        } catch (Exception e) {
            // On any exception dynamicKey keeps its starting value, so the caller receives the app
            // id in place of a key.
            e.printStackTrace();
        }

        return dynamicKey;
    }

    /**
     * 格式化uid为无符号32位
     * @param uid
     * @return
     */
    public static final long formatLongUID(int uid){
        // Masking with 0xFFFFFFFF keeps the low 32 bits as an unsigned value, so -1 becomes
        // 4294967295 and 5 stays 5.
        return 0xFFFFFFFFL & uid;
    }

    /**
     * 获取应用程序id
     * @return
     */
    public static String getAppId() {
        return APP_ID;
    }
}
