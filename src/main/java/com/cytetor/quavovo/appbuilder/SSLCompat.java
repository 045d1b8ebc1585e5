/*
 * Replaces the process-wide default SSLContext and the default HTTPS socket factory with a newly
 * initialised TLS context, taken from whichever provider ranks first for TLS.
 */
package com.cytetor.quavovo.appbuilder;

import com.ralberen.kernel.util.L;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * Process-wide TLS set-up: once the Conscrypt provider is in first place, a TLS context from it
 * becomes the default context and the default socket factory of HttpsURLConnection.
 */
public class SSLCompat {

    public static void init() {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            // Null arguments select the default key managers, the default trust managers and the
            // default random source.
            context.init(null, null, null);
            SSLContext.setDefault(context);
            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
            L.i("SSLCompat", "provider=", context.getProvider().getName());
        } catch (Exception e) {
            L.e("SSLCompat", e);
        }
    }
}
