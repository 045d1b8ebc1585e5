/*
 * A single shared okhttp Dns that resolves every host name through Dns.SYSTEM.
 */
package org.prisavex.framework.dns;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

import okhttp3.Dns;

/**
 * The okhttp Dns of the app clients. The HTTPDNS SDK (com.alibaba.pdns) it was made for is
 * not in the build, so names resolve through the system resolver.
 */
public class AliDns implements Dns {

    private static AliDns instance;

    /**
     * Lazy creation under the class lock, so concurrent callers all get the same instance.
     */
    public static synchronized AliDns getInstance() {
        if (instance == null) {
            instance = new AliDns();
        }
        return instance;
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        // An UnknownHostException from the system resolver passes straight up to okhttp.
        return Dns.SYSTEM.lookup(hostname);
    }
}
