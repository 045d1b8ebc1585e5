// Stand-in for SVGAPlayer-Android (not served by any registry): a decoded animation. The plain stand-in keeps the file's bytes and plays for a fixed time.
package com.opensource.svgaplayer;

public class SVGAVideoEntity {

    /** How long a plain animation plays. */
    public static final long DURATION = 1000;

    final byte[] data;

    SVGAVideoEntity(byte[] data) {
        this.data = data;
    }
}
