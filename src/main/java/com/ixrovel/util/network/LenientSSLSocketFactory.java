/*
 * Builds an Apache SSLSocketFactory whose certificate checks depend on SSLFactoryMode. The TLS
 * context is built first and passed to the parent constructor, then the host name verifier is set
 * for the same mode. Only ACCEPT_ALL changes behaviour: it installs a trust manager that accepts
 * every chain and a verifier that accepts every host name.
 */
package com.ixrovel.util.network;

import org.apache.http.conn.ssl.SSLSocketFactory;

import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * An HTTPS socket factory that, in ACCEPT_ALL mode, skips the host name check and trusts every
 * certificate chain; in BOOKARI_CLOUD mode the chain must still be trusted by the platform and
 * the host name must match.
 */
final class LenientSSLSocketFactory extends SSLSocketFactory {

    LenientSSLSocketFactory(final SSLFactoryMode mode) throws Exception {
        // context must be static, since it runs before the parent constructor.
        super(context(mode).getSocketFactory());
        // DEFAULT and BOOKARI_CLOUD both get the browser-compatible host name check.
        setHostnameVerifier(mode == SSLFactoryMode.ACCEPT_ALL
                ? ALLOW_ALL_HOSTNAME_VERIFIER : BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
    }

    private static SSLContext context(SSLFactoryMode mode) throws Exception {
        SSLContext context = SSLContext.getInstance("TLS");
        // Passing null trust managers makes the context use the platform's default trust store.
        context.init(null, mode == SSLFactoryMode.ACCEPT_ALL ? new TrustManager[]{new TrustAll()} : null, null);
        return context;
    }

    /**
     * Every check returns without throwing, so no certificate chain is rejected.
     */
    private static final class TrustAll implements X509TrustManager {
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            // An empty array names no issuer.
            return new X509Certificate[0];
        }
    }
}
