/*
 * Fetches a URL with a plain GET and returns its body as UTF-8 text. It returns null for any
 * status outside 2xx or for any I/O failure, and logs each case.
 */
package com.ixrovel.android.utils.http;

import org.apache.commons.io.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import logging.core.Logger;

/**
 * Plain HTTP GET requests.
 */
public final class HttpUtils {

    private HttpUtils() {
    }

    /** The body of the answer to a GET, or null when the request fails or the status isn't 2xx. */
    public static String getString(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            int status = connection.getResponseCode();
            // Redirect and error statuses are all rejected alike. For example, a 404 or a 304 logs
            // "HTTP 404" or "HTTP 304" and returns null without reading a body.
            if (status < 200 || status >= 300) {
                Logger.warn("GET " + url + ": HTTP " + status);
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                return IOUtils.toString(in, StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            Logger.warn("GET " + url + " failed", e);
            return null;
        } finally {
            // Runs after every return and after the exception path, so the connection is always
            // released.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
