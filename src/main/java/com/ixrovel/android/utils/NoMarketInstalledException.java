/*
 * A checked exception whose message names the link that could not be opened.
 */
package com.ixrovel.android.utils;

/**
 * Thrown when a store (market:) link can't be opened because no store app is installed.
 */
public class NoMarketInstalledException extends Exception {

    public NoMarketInstalledException(String url) {
        super("no app store for " + url);
    }
}
