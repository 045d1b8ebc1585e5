/*
 * Lets an object write its fields into a ByteBuf and return a buffer.
 */
package com.cytetor.rtm.media;

public interface Packable {
    ByteBuf marshal(ByteBuf out);
}
