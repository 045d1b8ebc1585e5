/*
 * Formats an int ARGB color as "#aarrggbb" text, with two lowercase hex digits for each channel.
 */
package com.cytetor.core.util;

public class ColorCompat {
    public static String formatColorARGB(int color) {
        // The unsigned shift keeps alpha in 0..255; a signed shift would give a negative value for
        // any alpha of 0x80 or more.
        int ColorA = (0xFF000000 & color) >>> 24;
        int ColorR = (0x00FF0000 & color) >> 16;
        int ColorG = (0x0000FF00 & color) >> 8;
        int ColorB = (0x000000FF & color);
        String strA = Integer.toHexString(ColorA);
        String strR = Integer.toHexString(ColorR);
        String strG = Integer.toHexString(ColorG);
        String strB = Integer.toHexString(ColorB);

        StringBuffer _buf = new StringBuffer();
        _buf.append("#");
        // toHexString drops leading zeros, so each one-digit channel is padded; for example
        // 0x80FF0A00 gives "#80ff0a00".
        if(strA.length() ==1){
            _buf.append("0");
        }
        _buf.append(strA);

        if(strR.length() ==1){
            _buf.append("0");
        }
        _buf.append(strR);

        if(strG.length() ==1){
            _buf.append("0");
        }
        _buf.append(strG);

        if(strB.length() ==1){
            _buf.append("0");
        }
        _buf.append(strB);

        return _buf.toString();
    }
}
