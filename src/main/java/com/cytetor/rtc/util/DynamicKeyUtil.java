/*
 * Signs data with HMAC-SHA1 and renders bytes as hex. The digest is 20 bytes, so bytesToHex turns
 * it into 40 lowercase characters.
 */
package com.cytetor.rtc.util;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class DynamicKeyUtil {

    static byte[] encodeHMAC(String key, byte[] data) throws NoSuchAlgorithmException, InvalidKeyException {
        // String.getBytes() uses the platform default charset, so a non-ASCII key can sign
        // differently on different devices.
        return encodeHMAC(key.getBytes(), data);
    }

    static byte[] encodeHMAC(byte[] key, byte[] data) throws NoSuchAlgorithmException, InvalidKeyException {
        SecretKeySpec secretKey = new SecretKeySpec(key, "RAW");

        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(secretKey);
        mac.update(data);
        return mac.doFinal();
    }

    static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // "%02x" prints each byte as two lowercase digits with no sign. For example, byte -1
            // becomes "ff" and byte 10 becomes "0a".
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }


}
