/*
 * Forwards each KVCache call to the single KeyValueTable instance taken when the object is
 * constructed.
 */
package com.ralberen.cache;

import org.prisavex.framework.dao.KeyValueTable;

/**
 * The older key-value cache, kept in the running program's key-value table.
 */
public class KVTableCache implements KVCache {

    private final KeyValueTable table = KeyValueTable.getInstance();

    @Override
    public void save(String key, String value) {
        table.writeItem(key, value);
    }

    @Override
    public String read(String key) {
        // Passes null as the default, the same as read(key, null).
        return table.readItem(key, null);
    }

    @Override
    public String read(String key, String value) {
        return table.readItem(key, value);
    }

    @Override
    public void del(String key) {
        table.deleteItem(key);
    }
}
