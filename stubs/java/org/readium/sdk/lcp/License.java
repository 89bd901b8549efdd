package org.readium.sdk.lcp;

/**
 * Stand-in for the LCP library's opened licence (the library is outside code that can't be had).
 * The stand-in {@link Service} never opens one, so no instance is made.
 */
public final class License {

    private License() {
    }
}
