package com.google.android.gms.iid;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;

/**
 * STAND-IN for Google Play services' instance ids (not served by any registry): Play services are
 * not on this device, so no push token can be had, unless a test's own call sets {@link #token}.
 */
public final class InstanceID {
    /** The token the push service gives (null: none, the service is not available). */
    public static String token;

    private InstanceID() {
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID();
    }

    /** @throws IOException when no token is set: the push service is not available */
    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        if (token != null) {
            return token;
        }
        throw new IOException("SERVICE_NOT_AVAILABLE");
    }
}
