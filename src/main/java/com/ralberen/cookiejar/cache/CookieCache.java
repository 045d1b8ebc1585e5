package com.ralberen.cookiejar.cache;

import java.util.Collection;

import okhttp3.Cookie;

/**
 * The cookie cache of a cookie jar
 *
 */
public interface CookieCache extends Iterable<Cookie> {

    /**
     * Add all new cookies to the session, replacing existing ones as necessary
     *
     * @param cookies the new cookies
     */
    void addAll(Collection<Cookie> cookies);

    /**
     * Clear all cookies from the session
     */
    void clear();
}
