/*
 * Static helpers for user IDs and for channel keys built from the app ID and certificate
 * constants.
 */
package com.lib.agora;

import com.cytetor.rtc.util.DynamicKey4;

import java.util.Date;
import java.util.Random;

/**
 * @doc 获取用户的唯一id
 */

public class IDValue {

    public static final String APP_ID = "YOUR_APP_ID";

    public static final String certificate = "YOUR_APP_CERTIFICATE"; // 证书

    public static final boolean enableMediaCertificate = true;

    /**
     * 转化为uid
     */
    public static final long formatUID(int uid) {
        // Masks to the low 32 bits as a long, reading the int as unsigned: -1 becomes 4294967295.
        long ret = uid & 0xFFFFFFFFL;
        return ret;
    }

    public static final int formatUidInt(int uid) {
        // Masking an int with all 32 bits set leaves it unchanged, so this returns uid as given.
        int ret = uid & 0xFFFFFFFF;
        return ret;
    }


    /**
     * 生成频道动态密钥
     */
    public static final String newBuildChannelKey(String channelName, long uid) {
        String token = APP_ID;
        if (enableMediaCertificate) {
            // 有效时间，过期后无法进入频道
            int effectiveTimeInSeconds = 0; // 0 - 表示有效期永久
            // 获取当前时间戳（以秒为单位）
            int ts = (int) (new Date().getTime() / 1000);
            int r = new Random().nextInt();

            // If key generation throws, the stack trace is printed and the app ID itself is
            // returned as the token.
            try {
                token = DynamicKey4.generateMediaChannelKey(APP_ID, certificate, channelName, ts, r, uid, effectiveTimeInSeconds);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return token;
    }
}
