/*
 * Contract for a string store keyed by string: save, read or delete.
 */
package com.ralberen.cache;

public interface KVCache {

    void save(String key, String value);

    String read(String key);

    String read(String key, String value);

    void del(String key);
}
