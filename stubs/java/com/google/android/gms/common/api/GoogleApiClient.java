package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

/**
 * STAND-IN for Google Play services' client (not served by any registry). Play services are not on
 * this device: a client never connects, so its connection callbacks are never called.
 */
public final class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle bundle);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        public Builder(Context context) {
        }

        public Builder addApi(Api api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }

    private GoogleApiClient() {
    }

    /**
     * Callbacks are dropped, and no failure is reported either, where a real client without Play
     * services calls onConnectionFailed.
     */
    public void registerConnectionCallbacks(ConnectionCallbacks callbacks) {
    }

    /** Does nothing: there is nothing to connect to. */
    public void connect() {
    }

    public void disconnect() {
    }
}
