/*
 * Answers connectivity questions for NetworkUtils by asking the system's connectivity service on
 * each call. Nothing is cached, so each answer reflects the network as it is at that moment.
 */
package com.ixrovel.android.utils.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.util.network.NetworkUtils;

/**
 * The device's network state, from the system's connectivity service.
 */
public final class NetworkClient implements NetworkUtils.Provider {

    private static NetworkInfo activeNetwork() {
        // The application object supplies the context, so callers need no Context of their own.
        ConnectivityManager manager = (ConnectivityManager) BookariApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service is treated as having no active network, so both checks return false.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    @Override
    public boolean isConnected() {
        NetworkInfo network = activeNetwork();
        return network != null && network.isConnected();
    }

    @Override
    public boolean isWifiConnected() {
        NetworkInfo network = activeNetwork();
        // Wi-Fi counts only when the active network is connected and is Wi-Fi; any other connected
        // network makes this false.
        return network != null && network.isConnected() && network.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
