/*
 * Builds a TLS socket factory and the X509 trust manager behind it. Two optional inputs feed it:
 * X.509 certificate streams, which are loaded into an in-memory key store as extra trust, and a
 * BKS key store with its password, which supplies client keys. When certificates load, server
 * checks go first to the platform default trust manager, and to one built from those certificates
 * only if the default rejects the chain. Without them, the platform default is used alone. Loading
 * failures are swallowed and come back as null arrays, which choose the branch taken instead of
 * stopping the build.
 */
package com.alibaba.pdns.ssl;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class SslUtils {
    /**
     * Returns the factory together with the exact trust manager that the SSLContext was
     * initialized with.
     */
    public static class SslContextResult {
        public SSLSocketFactory socketFactory;
        public X509TrustManager trustManager;
    }

    /**
     * Returns the first X509TrustManager in array order, or null when the array contains none.
     */
    private static X509TrustManager findX509TrustManager(TrustManager[] tms) {
        for (TrustManager tm : tms) {
            if (tm instanceof X509TrustManager) {
                return (X509TrustManager) tm;
            }
        }
        return null;
    }

    /**
     * 创建SSLSocketFactory，如果传入bksKeyInputStream则双向认证
     */
    public static SslContextResult createSslContext(InputStream[] bksKeyStreams, InputStream bksKeyInputStream, String bksKeyPassword) {
        SslContextResult result = new SslContextResult();
        try {
            // A certificate that fails to parse makes this whole array null, so the
            // platform-default branch runs instead.
            TrustManager[] trustManagers = createTrustManagers(bksKeyStreams);
            // Null here (no stream, no password or a load failure) makes SSLContext.init fall back
            // to the provider's default key managers.
            KeyManager[] keyManagers = createKeyManagers(bksKeyInputStream, bksKeyPassword);
            SSLContext sslContext = SSLContext.getInstance("TLS");

            X509TrustManager trustManager;
            if (trustManagers != null) {
                trustManager = new FallbackTrustManager(findX509TrustManager(trustManagers));
            } else {
                // 未提供证书时使用系统默认的信任管理器
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init((KeyStore) null);
                trustManager = findX509TrustManager(tmf.getTrustManagers());
            }

            // A null SecureRandom lets the provider choose its default source of randomness.
            sslContext.init(keyManagers, new TrustManager[] { trustManager }, null);

            result.socketFactory = sslContext.getSocketFactory();
            result.trustManager = trustManager;
            return result;
        } catch (NoSuchAlgorithmException e) {
            throw new AssertionError(e);
        } catch (KeyManagementException e) {
            throw new AssertionError(e);
        } catch (KeyStoreException e) {
            throw new AssertionError(e);
        }
    }

    private static TrustManager[] createTrustManagers(InputStream... certificates) {
        TrustManager[] trustManagers = null;
        // Null or empty input returns null. Each certificate is stored under its position as the
        // alias ("0", "1", ...) and its stream is closed once parsed.
        if (certificates != null && certificates.length > 0) {
            try {
                CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
                KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());

                // Loading with null sets up an empty key store; a KeyStore must be loaded before
                // entries can be set.
                keyStore.load(null);
                int index = 0;
                for (InputStream certificate : certificates) {
                    keyStore.setCertificateEntry(Integer.toString(index++), certificateFactory.generateCertificate(certificate));
                    try {
                        if (certificate != null) {
                            certificate.close();
                        }
                    } catch (IOException e) {
                    }
                }

                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init(keyStore);
                trustManagers = tmf.getTrustManagers();
            } catch (Exception e) {
            }
        }

        return trustManagers;
    }

    private static KeyManager[] createKeyManagers(InputStream bksKeyStream, String bksKeyPassword) {
        KeyManager[] keyManagers = null;
        // Both the stream and the password are required; if either is null, null is returned
        // without reading anything.
        if (bksKeyStream == null || bksKeyPassword == null) {
            return null;
        }

        try {
            KeyStore bks = null;
            // The BKS type needs a provider that supplies it. If none does, getInstance throws,
            // the catch below swallows it and null is returned.
            bks = KeyStore.getInstance("BKS");
            bks.load(bksKeyStream, bksKeyPassword.toCharArray());
            KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagerFactory.init(bks, bksKeyPassword.toCharArray());
            keyManagers = keyManagerFactory.getKeyManagers();
        } catch (Exception e) {

        }
        return keyManagers;
    }

    /**
     * Server chains are tried against the platform default trust store first. The manager built
     * from the supplied certificates is asked only when that check throws CertificateException,
     * and its exception is the one that reaches the caller.
     */
    private static class FallbackTrustManager implements X509TrustManager {
        private X509TrustManager systemTrustManager;
        private X509TrustManager fallbackTrustManager;

        public FallbackTrustManager(X509TrustManager fallbackTrustManager) throws NoSuchAlgorithmException, KeyStoreException {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            this.systemTrustManager = findX509TrustManager(tmf.getTrustManagers());
            this.fallbackTrustManager = fallbackTrustManager;
        }

        @Override
        public void checkClientTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {

        }

        @Override
        public void checkServerTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
            try {
                systemTrustManager.checkServerTrusted(x509Certificates, s);
            } catch (CertificateException e) {
                fallbackTrustManager.checkServerTrusted(x509Certificates, s);
            }
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }

    private class AllowAllHostnameVerifier implements HostnameVerifier {
        @Override
        public boolean verify(String s, SSLSession sslSession) {
            return true;
        }
    }
}
