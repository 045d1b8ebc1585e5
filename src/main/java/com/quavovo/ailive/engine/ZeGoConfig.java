/*
 * Turns a Base64 text holding a comma-separated list of hex values into a byte array, giving null
 * if any step throws.
 */
package com.quavovo.ailive.engine;

import com.ralberen.kernel.util.Base64;

public class ZeGoConfig {

    /**
     * 解码zego签名，失败时返回null
     */
    public static final byte[] decodeSign(String zego) {
        byte[] sign = null;
        try {
            byte[] zego_swap = Base64.decodeFast(zego);
            String str = new String(zego_swap);
            str = str.replaceAll("0x", "");
            String[] zego_arrays = str.split(",");
            // The first and last list items are dropped. Example: four items give 2 bytes taken
            // from items 1 and 2. Fewer than two items make the length negative, which throws and
            // returns null.
            sign = new byte[zego_arrays.length - 2];
            for (int i = 0; i < sign.length; i++) {
                sign[i] = (byte) Integer.parseInt(zego_arrays[i + 1], 16);
            }
        } catch (Exception e) {
            sign = null;
        }
        return sign;
    }
}
