/*
 * Builds the login token by hashing account, appId, certificate and expiry with MD5, then
 * prefixing version 1, the appId and the expiry.
 */
package com.lib.agora.util;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * Signalling token of the older Agora login: "1:appId:expiredTs:md5(account appId certificate expiredTs)".
 */
public class TokenCompat {

    public static String calcToken(String appId, String certificate, String account, long expiredTsInSeconds) throws Exception {
        String sign = account + appId + certificate + expiredTsInSeconds;
        byte[] md5 = MessageDigest.getInstance("MD5").digest(sign.getBytes("UTF-8"));
        // %032x keeps leading zeros, so the hex part is always 32 characters long.
        String hex = String.format("%032x", new BigInteger(1, md5));
        return "1:" + appId + ":" + expiredTsInSeconds + ":" + hex;
    }
}
