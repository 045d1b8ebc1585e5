package org.prisavex.framework.cache;

/**
 * Contract for a string key-value store with default-valued reads, integer reads and bulk deletion
 * returning a count.
 */
public interface KVCache {

    void save(String key, String value);

    String read(String key);

    void del(String key);

    String read(String key, String val);

    int readToInt(String key, int initVal);

    int deleteLikeItem(String lk);
}
