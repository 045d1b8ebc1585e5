/*
 * Cookies are saved as text entries in the CookieTable singleton and rebuilt on load by splitting
 * each value at its first newline and parsing the second part with OkHttp against the URL in the
 * first part. Saving writes by key, so saving a cookie again overwrites its entry. Removal deletes
 * by the same key, which must be built the same way as on save.
 */
package com.ralberen.cookiejar.persistence;

import android.content.Context;

import com.ralberen.dao.CookieTable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Persistent cookies in the cookie table: the key is the cookie's origin and name, the body its
 * origin URL and Set-Cookie text.
 */
public class TableCookiePersistor implements CookiePersistor {

    private final CookieTable table = CookieTable.getInstance();

    /**
     * The context is not used; the table comes from its own singleton.
     */
    public TableCookiePersistor(Context context) {
    }

    private static String origin(Cookie cookie) {
        return (cookie.secure() ? "https" : "http") + "://" + cookie.domain() + cookie.path();
    }

    private static String key(Cookie cookie) {
        return origin(cookie) + "|" + cookie.name();
    }

    @Override
    public List<Cookie> loadAll() {
        List<Cookie> cookies = new ArrayList<>();
        for (Map.Entry<String, String> item : table.readMap().entrySet()) {
            String body = item.getValue();
            // Entries with a null value or no newline are skipped instead of failing the whole
            // load.
            int split = body == null ? -1 : body.indexOf('\n');
            if (split < 0) {
                continue;
            }
            HttpUrl url = HttpUrl.parse(body.substring(0, split));
            // Cookie.parse returns null when the text doesn't parse or its domain doesn't fit the
            // stored URL; such entries are left out of the result but stay in the table.
            Cookie cookie = url == null ? null : Cookie.parse(url, body.substring(split + 1));
            if (cookie != null) {
                cookies.add(cookie);
            }
        }
        return cookies;
    }

    @Override
    public void saveAll(Collection<Cookie> cookies) {
        for (Cookie cookie : cookies) {
            table.writeItem(key(cookie), origin(cookie) + "\n" + cookie.toString());
        }
    }

    @Override
    public void removeAll(Collection<Cookie> cookies) {
        for (Cookie cookie : cookies) {
            table.deleteItem(key(cookie));
        }
    }

    @Override
    public void clear() {
        // Deletes every key the table returns, one call per key.
        for (String key : table.readMap().keySet()) {
            table.deleteItem(key);
        }
    }
}
