/*
 * Adds the reverse step, reading an object's fields back from a ByteBuf.
 */
package com.cytetor.rtm.media;

public interface PackableEx extends Packable {

    void unmarshal(ByteBuf out);
}
