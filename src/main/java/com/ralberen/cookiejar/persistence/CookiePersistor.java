package com.ralberen.cookiejar.persistence;

import java.util.Collection;
import java.util.List;

import okhttp3.Cookie;

/**
 * Offers a way to persist cookies
 */
public interface CookiePersistor {

    /**
     * Returns all persisted cookies
     */
    List<Cookie> loadAll();

    /**
     * Persist all the passed cookies
     *
     * @param cookies the cookies to persist
     */
    void saveAll(Collection<Cookie> cookies);

    /**
     * Remove the passed cookies from the persisted cookies
     *
     * @param cookies the cookies to remove
     */
    void removeAll(Collection<Cookie> cookies);

    /**
     * Clear all persisted data
     */
    void clear();
}
