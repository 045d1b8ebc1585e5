/*
 * Checks a server's host name by passing the hostname and SSL session to the platform's default
 * HttpsURLConnection verifier and returning its answer.
 */
package org.prisavex.framework.util;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class HostNameVerifierImpl implements HostnameVerifier {
    public HostNameVerifierImpl() {
    }

    @Override
    public boolean verify(String hostname, SSLSession session) {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }
}
