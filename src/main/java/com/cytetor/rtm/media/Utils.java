/*
 * Static helpers for the access token: HMAC-SHA256 signing, packing a Packable through a fresh
 * ByteBuf, Base64 with no line breaks, CRC32 of a string, Unix time in seconds, a random salt and
 * the check for a 32-hex-digit id.
 */
package com.cytetor.rtm.media;

import android.util.Base64;

import java.security.SecureRandom;
import java.util.Date;
import java.util.zip.CRC32;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Helpers of the access token.
 */
public class Utils {

    public static byte[] hmacSign(String keyString, byte[] msg) throws Exception {
        // The key is the certificate string's bytes in the default charset, and the MAC result is
        // 32 bytes.
        SecretKeySpec keySpec = new SecretKeySpec(keyString.getBytes(), "HmacSHA256");
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(keySpec);
        return mac.doFinal(msg);
    }

    public static byte[] pack(Packable packableObj) {
        ByteBuf buffer = new ByteBuf();
        packableObj.marshal(buffer);
        return buffer.asBytes();
    }

    public static String base64Encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static int crc32(String data) {
        CRC32 crc32 = new CRC32();
        crc32.update(data.getBytes());
        // CRC32 gives an unsigned 32-bit value in a long; the cast keeps those bits as a signed
        // int, so results above 2147483647 turn negative.
        return (int) crc32.getValue();
    }

    public static int getTimestamp() {
        return (int) ((new Date().getTime()) / 1000);
    }

    public static int randomInt() {
        return new SecureRandom().nextInt();
    }

    public static boolean isUUID(String uuid) {
        if (uuid == null || uuid.length() != 32) {
            return false;
        }
        // Length was checked first, so the regex only has to reject non-hex characters; upper and
        // lower case both pass.
        return uuid.matches("\\p{XDigit}+");
    }
}
