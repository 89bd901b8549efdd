/*
 * Store connection kinds; DEFAULT is the only one defined.
 */
package com.ixrovel.android.store.connector;

/**
 * The kinds of store connection a licence strategy can use.
 */
public enum StoreConnectorType {
    DEFAULT
}
