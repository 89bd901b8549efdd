package com.google.android.gms.common.api;

/**
 * STAND-IN for Google Play services (not served by any registry): an API a client can use.
 */
public final class Api {
    public Api() {
    }
}
