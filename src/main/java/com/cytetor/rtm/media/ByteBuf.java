/*
 * Writes little-endian values into a fixed 1024-byte buffer, and a write past that capacity throws
 * BufferOverflowException. Byte arrays carry a 2-byte length before their contents, and maps carry
 * a 2-byte count.
 */
package com.cytetor.rtm.media;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Map;
import java.util.TreeMap;

/**
 * Little-endian buffer that Packable values write themselves into.
 */
public class ByteBuf {
    ByteBuffer buffer = ByteBuffer.allocate(1024).order(ByteOrder.LITTLE_ENDIAN);

    public byte[] asBytes() {
        // position is the number of bytes written; rewind then get leaves it at the same place, so
        // asBytes can be called more than once.
        byte[] out = new byte[buffer.position()];
        buffer.rewind();
        buffer.get(out, 0, out.length);
        return out;
    }

    public ByteBuf put(short v) {
        buffer.putShort(v);
        return this;
    }

    public ByteBuf put(byte[] v) {
        put((short) v.length);
        buffer.put(v);
        return this;
    }

    public ByteBuf put(int v) {
        buffer.putInt(v);
        return this;
    }

    public ByteBuf putIntMap(TreeMap<Short, Integer> extra) {
        put((short) extra.size());
        // TreeMap iterates keys in ascending order, so the bytes are stable, e.g. one entry {1000:
        // t} packs as count, key and value in 2+2+4 = 8 bytes.
        for (Map.Entry<Short, Integer> pair : extra.entrySet()) {
            put(pair.getKey());
            put(pair.getValue());
        }
        return this;
    }
}
