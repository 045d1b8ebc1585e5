/*
 * Builds a version "004" media channel key. doGenerate pads each number to a fixed width, and
 * generateSignature4 signs those padded fields, the service tag and the channel name with the app
 * certificate. The key joins version, hex signature, app id and the padded fields with no
 * separators. The channel name and service tag go only into the signature, so whoever checks the
 * key must already know them.
 */
package com.cytetor.rtc.util;

/**
 * Agora media channel key, version 004.
 */
public class DynamicKey4 {

    private static final String MEDIA_CHANNEL_SERVICE = "ACS";

    public static String generateMediaChannelKey(String appID, String appCertificate, String channelName, int unixTs, int randomInt, long uid, int expiredTs) throws Exception {
        return doGenerate(appID, appCertificate, channelName, unixTs, randomInt, uid, expiredTs, MEDIA_CHANNEL_SERVICE);
    }

    private static String doGenerate(String appID, String appCertificate, String channelName, int unixTs, int randomInt, long uid, int expiredTs, String serviceType) throws Exception {
        String version = "004";
        // Prepending ten zeros and then dropping as many characters as the number has keeps the
        // last ten, e.g. unixTs 1234 gives "0000001234".
        String unixTsStr = ("0000000000" + Integer.toString(unixTs)).substring(Integer.toString(unixTs).length());
        // The random value is written as lowercase hex padded to 8 characters, e.g. 255 becomes
        // "000000ff".
        String randomIntStr = ("00000000" + Integer.toHexString(randomInt)).substring(Integer.toHexString(randomInt).length());
        // Masking keeps the low 32 bits as an unsigned value, so uid -1 becomes 4294967295, which
        // still fits the 10-digit field.
        uid = uid & 0xFFFFFFFFL;
        String uidStr = ("0000000000" + Long.toString(uid)).substring(Long.toString(uid).length());
        String expiredTsStr = ("0000000000" + Integer.toString(expiredTs)).substring(Integer.toString(expiredTs).length());
        String signature = generateSignature4(appID, appCertificate, channelName, unixTsStr, randomIntStr, uidStr, expiredTsStr, serviceType);
        return String.format("%s%s%s%s%s%s%s", version, signature, appID, unixTsStr, randomIntStr, uidStr, expiredTsStr);
    }

    private static String generateSignature4(String appID, String appCertificate, String channelName, String unixTsStr, String randomIntStr, String uidStr, String expiredTsStr, String serviceType) throws Exception {
        String concat = String.format("%s%s%s%s%s%s%s", serviceType, appID, unixTsStr, randomIntStr, channelName, uidStr, expiredTsStr);
        byte[] signature = DynamicKeyUtil.encodeHMAC(appCertificate, concat.getBytes());
        return DynamicKeyUtil.bytesToHex(signature);
    }
}
