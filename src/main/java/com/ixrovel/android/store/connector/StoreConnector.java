/*
 * Contract that gives the store connector type the app uses by default.
 */
package com.ixrovel.android.store.connector;

/**
 * Connection of the app to its book store, as the licence strategy chooses it.
 */
public interface StoreConnector {
    StoreConnectorType getDefaultConnector();
}
