/*
 * IxrovelService reads these by name from the server's message.
 */
package com.ixrovel.android.license;

/**
 * State of the licence, as the licence server sends it and as the licence file stores it (by
 * name).
 */
public enum LicenseState {
    VALID,
    BLOCKED
}
