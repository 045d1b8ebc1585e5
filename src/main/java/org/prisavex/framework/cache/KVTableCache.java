package org.prisavex.framework.cache;

import android.text.TextUtils;

import org.prisavex.framework.dao.KeyValueTable;

/**
 * Passes each KVCache operation to the shared KeyValueTable instance and adds only integer parsing
 * on top.
 */
public class KVTableCache implements KVCache {

    KeyValueTable table = KeyValueTable.getInstance();

    @Override
    public void save(String key, String value) {
        table.writeItem(key, value);
    }

    @Override
    public String read(String key) {
        return table.readItem(key, null);
    }

    @Override
    public void del(String key) {
        table.deleteItem(key);
    }

    @Override
    public String read(String key, String val) {
        return table.readItem(key, val);
    }

    @Override
    public int readToInt(String key, int initVal) {
        // Passing initVal's text as the default means a missing key yields that text. For example,
        // initVal 5 reads "5" and parses back to 5.
        String val = read(key, String.valueOf(initVal));
        // A null or empty stored value also falls back to initVal.
        if (TextUtils.isEmpty(val)) {
            return initVal;
        }
        try {
            // Text that does not parse, such as "abc", has its exception swallowed and returns
            // initVal.
            return Integer.parseInt(val);
        } catch (Exception e) {
        }
        return initVal;
    }

    @Override
    public int deleteLikeItem(String lk) {
        return table.deleteLikeItem(lk);
    }
}
