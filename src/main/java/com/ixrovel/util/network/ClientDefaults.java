/*
 * Process-wide holder of the user agent and header provider for new HTTP clients; instance is a
 * plain static field and stays null until assigned.
 */
package com.ixrovel.util.network;

/**
 * What every {@link MnoHttpClient} is made with; set once at start.
 */
public final class ClientDefaults {

    public static ClientDefaults instance;

    public final String userAgent;

    public final HeaderProvider headerProvider;

    public ClientDefaults(String userAgent, HeaderProvider headerProvider) {
        this.userAgent = userAgent;
        this.headerProvider = headerProvider;
    }
}
