package com.ixrovel.util.network;

/**
 * How the HTTPS certificates of a client are checked.
 */
public enum SSLFactoryMode {
    /** The platform's checks. */
    DEFAULT,
    /** The app's own cloud: its certificate is trusted as the platform trusts it, and its host name must match. */
    BOOKARI_CLOUD,
    /** Any certificate and host name (OPDS catalogues often run on self-signed certificates). */
    ACCEPT_ALL
}
