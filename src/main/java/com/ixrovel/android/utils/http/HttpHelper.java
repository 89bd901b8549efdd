/*
 * Sends form-encoded HTTP POST requests and reads the reply as UTF-8 text. request encodes the
 * parameters with encode, writes them as the body and reads either the normal stream or the error
 * stream. The caller gets back the body text, an empty string when there is no body, or null after
 * any I/O failure.
 */
package com.ixrovel.android.utils.http;

import org.apache.commons.io.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import logging.core.Logger;

/**
 * HTTP POST requests with form parameters.
 */
public final class HttpHelper {

    private HttpHelper() {
    }

    /**
     * Posts the parameters as a form and returns the answer's body (an error body too), or null when
     * the server can't be reached.
     */
    public static String request(String url, Map<String, String> params) {
        HttpURLConnection connection = null;
        try {
            byte[] form = encode(params).getBytes(StandardCharsets.UTF_8);
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // The body has to be written and closed before getResponseCode, because asking for the
            // status is what sends the request.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form);
            }
            int status = connection.getResponseCode();
            // For a status of 400 or more, the input stream would throw, so the error stream is
            // read instead, and error pages come back as text.
            InputStream body = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (body == null) {
                return "";
            }
            try (InputStream in = body) {
                return IOUtils.toString(in, StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            Logger.warn("POST " + url + " failed", e);
            return null;
        } finally {
            // This runs after the returns above as well, so the connection is released on every
            // path.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Joins the entries in the map's iteration order, with each key and value URL-encoded. For
     * example, {q: "a b", n: "1"} becomes "q=a+b&n=1".
     */
    private static String encode(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(param.getValue(), "UTF-8"));
        }
        return form.toString();
    }
}
