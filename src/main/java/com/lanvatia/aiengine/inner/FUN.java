/*
 * Holds the shared UTF-8 charset and small helpers: the length of a zero-terminated byte string,
 * plus writing and reading a whole file as UTF-8 text.
 */
package com.lanvatia.aiengine.inner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

/**
 * 工具函数
 */
public final class FUN {
    public static final Charset UTF8_CHARSET = Charset.forName("UTF-8");

    private FUN() {
    }

    /**
     * 以 0 结尾的字节串长度，最多 max
     */
    public static int strLen(byte[] buf, int max) {
        // Bounded by both max and the array; e.g. {'a','b',0,'c'} with max 4 gives 2, and with no
        // zero byte the result is min(max, length).
        int n = Math.min(max, buf.length);
        for (int i = 0; i < n; i++) {
            if (buf[i] == 0)
                return i;
        }
        return n;
    }

    public static void saveStringFile(File file, String text) throws IOException {
        // Opened without append, so an existing file is replaced.
        FileOutputStream out = new FileOutputStream(file, false);
        try {
            out.write(text.getBytes(UTF8_CHARSET));
        } finally {
            out.close();
        }
    }

    public static String readStringFile(File file) throws IOException {
        FileInputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // read returns -1 at end of file; the whole file is held in memory before decoding.
            while ((n = in.read(buf)) > 0)
                bos.write(buf, 0, n);
            return new String(bos.toByteArray(), UTF8_CHARSET);
        } finally {
            in.close();
        }
    }
}
