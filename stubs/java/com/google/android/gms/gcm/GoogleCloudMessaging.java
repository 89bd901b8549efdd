package com.google.android.gms.gcm;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;

/**
 * STAND-IN for Google Cloud Messaging (Google Play services, not served by any registry): the push
 * service is not on this device, so nothing can be sent.
 */
public final class GoogleCloudMessaging {
    public static final String INSTANCE_ID_SCOPE = "GCM";

    private GoogleCloudMessaging() {
    }

    /**
     * Builds a new object on each call, where the real getInstance returns a shared instance.
     */
    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging();
    }

    /** @throws IOException always: the push service is not available */
    public void send(String to, String msgId, Bundle data) throws IOException {
        throw new IOException("SERVICE_NOT_AVAILABLE");
    }
}
