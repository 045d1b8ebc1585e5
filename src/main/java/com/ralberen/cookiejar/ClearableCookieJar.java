package com.ralberen.cookiejar;

import okhttp3.CookieJar;

/**
 * <p>
 *   A cookie jar that can be cleared (should be session-aware)
 * </p>
 *
 * @see CookieJar
 */

public interface ClearableCookieJar extends CookieJar {

    /**
     *  Clear all cookies from cache
     */
    void clear();

    /**
     * Clear session cookies
     */
    void clearSession();
}
