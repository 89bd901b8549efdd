/*
 * Answers whether the device is online, through a provider the app installs, and whether an
 * address answers a HEAD request. checkUrl tests the connection first, so an offline device never
 * opens a socket. The checks that reach an address block the calling thread, so on Android they
 * must run off the main thread.
 */
package com.ixrovel.util.network;

import com.ixrovel.bookari.BookariServiceUrl;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Tells whether the device is online and whether an address answers.
 */
public final class NetworkUtils {

    /**
     * The only instance; the constructor is private.
     */
    public static final NetworkUtils INSTANCE = new NetworkUtils();

    /** The same as {@link #INSTANCE}. */
    public static final NetworkUtils instance = INSTANCE;

    /** Reads the device's connection; without one (no app), the device counts as online. */
    public static Provider provider;

    /** What {@link #checkUrl} found. */
    public enum NetworkStatus {
        NO_NETWORK,
        /** Online, but the address did not answer. */
        NETWORK_AVAILABLE,
        URL_ACCESSED_SUCCESFULLY
    }

    /** The device's connection state. */
    public interface Provider {
        boolean isConnected();

        boolean isWifiConnected();
    }

    public boolean isConnected() {
        // Without a provider the device counts as connected, so checkUrl still tries the address.
        return provider == null || provider.isConnected();
    }

    public boolean isNetworkAvailable() {
        return isConnected();
    }

    public boolean isWifiConnected() {
        // Without a provider Wi-Fi counts as absent, the opposite default to isConnected.
        return provider != null && provider.isWifiConnected();
    }

    public boolean isCloudReachable() {
        // Blocks for up to the two 5 s timeouts of checkUrl.
        return checkUrl(BookariServiceUrl.CLOUD.url) == NetworkStatus.URL_ACCESSED_SUCCESFULLY;
    }

    /**
     * Sends a HEAD request to the address (5 s at most); any answer below 500 counts as reached.
     */
    public NetworkStatus checkUrl(String url) {
        if (!isConnected()) {
            return NetworkStatus.NO_NETWORK;
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // HEAD asks for the status without downloading a body.
            connection.setRequestMethod("HEAD");
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            // getResponseCode gives -1 for an answer that is not valid HTTP, so the test below
            // requires a status above 0.
            int status = connection.getResponseCode();
            connection.disconnect();
            // Example: 404 or 301 counts as reached, 503 does not.
            return status > 0 && status < 500 ? NetworkStatus.URL_ACCESSED_SUCCESFULLY : NetworkStatus.NETWORK_AVAILABLE;
        } catch (Exception e) {
            // A timeout, a refused connection or a malformed address all land here.
            return NetworkStatus.NETWORK_AVAILABLE;
        }
    }

    private NetworkUtils() {
    }
}
