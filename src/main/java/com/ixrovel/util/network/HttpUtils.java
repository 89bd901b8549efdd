/*
 * Shared helpers for reading Apache HttpClient answers and for moving bodies. They read headers
 * and Content-Disposition names, load or stream bodies with progress and cancellation, and parse
 * XML. None keeps state. copy closes only the input stream, so the caller still owns and closes
 * the output.
 */
package com.ixrovel.util.network;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import logging.core.Logger;

/**
 * Helpers of {@link MnoHttpClient} for answers, headers and bodies.
 */
final class HttpUtils {

    /** Frees the connection behind the entity; null and failures are ignored. */
    static void consume(HttpEntity entity) {
        // An IOException here is only logged, so freeing a connection never fails the caller.
        try {
            EntityUtils.consume(entity);
        } catch (IOException e) {
            Logger.debug("consume: " + e.getMessage());
        }
    }

    /** The whole body, or an empty array without one. */
    static byte[] readContent(HttpResponse response) throws IOException {
        HttpEntity entity = response.getEntity();
        // Reads the whole body into memory, so it suits small answers such as feeds.
        return entity != null ? EntityUtils.toByteArray(entity) : new byte[0];
    }

    /** The first value of the header, or null. */
    static String getHeader(HttpResponse response, String name) {
        Header header = response.getFirstHeader(name);
        // Only the first header with the name is used.
        return header != null ? header.getValue() : null;
    }

    /** The first of the two headers that the answer has, or null. */
    static String getHeader(HttpResponse response, String name, String otherName) {
        String value = getHeader(response, name);
        // Example: with name "Location" missing and otherName present, the second header's value
        // is returned.
        return value != null ? value : getHeader(response, otherName);
    }

    /** Every header, the last value of each name kept. */
    static Map<String, String> getHeaders(HttpResponse response) {
        Map<String, String> headers = new HashMap<>();
        for (Header header : response.getAllHeaders()) {
            // When a name repeats, the later put replaces the earlier, so only the last value is
            // kept.
            headers.put(header.getName(), header.getValue());
        }
        return headers;
    }

    /** The file name that a Content-Disposition header gives, or null. */
    static String getDownloadName(HttpResponse response) {
        // Example: attachment; filename="book.epub"; size=10 becomes "book.epub"; size=10 after
        // the marker, then "book.epub" at the semicolon, then book.epub once the quotes are
        // removed.
        String disposition = getHeader(response, "Content-Disposition");
        if (disposition == null) {
            return null;
        }
        int index = disposition.indexOf("filename=");
        if (index == -1) {
            return null;
        }
        String name = disposition.substring(index + "filename=".length()).trim();
        int end = name.indexOf(';');
        if (end != -1) {
            name = name.substring(0, end);
        }
        return name.replace("\"", "").trim();
    }

    static String getHost(String url) {
        // URI.create throws IllegalArgumentException on an address it can't read; the host is null
        // when the address has none.
        return URI.create(url.trim()).getHost();
    }

    /** The port of the address, or -1 (any port) when it names none. */
    static int getPort(String url) {
        return URI.create(url.trim()).getPort();
    }

    /**
     * Copies the body to the output, telling the listener the progress (sizes in kB, speed in kB/s);
     * a listener that is cancelled stops the copy with a CancelException.
     */
    static void copy(InputStream input, OutputStream output, MnoHttpClient.ResponseListener listener, long length) throws IOException {
        // A 16 KB buffer bounds memory no matter the body size.
        byte[] buffer = new byte[16 * 1024];
        long start = System.currentTimeMillis();
        long received = 0;
        int read;
        try {
            while ((read = input.read(buffer)) != -1) {
                // Cancellation is checked after each read, so the bytes just read are dropped and
                // not written.
                if (listener.isCancelled()) {
                    throw new MnoHttpClient.CancelException();
                }
                output.write(buffer, 0, read);
                received += read;
                // At least 1 ms, so the speed division never divides by zero in the first
                // millisecond.
                long elapsed = Math.max(1, System.currentTimeMillis() - start);
                // Bytes per millisecond stands in for kB/s: 2,097,152 bytes in 1000 ms gives 2097.
                // An unknown length of -1 gives a total of 0, since -1 / 1024 is 0.
                listener.onProgress((int) (length / 1024), (int) (received / 1024), (int) (received / elapsed));
            }
            // Flushing happens only after the whole body is written; the finally block still
            // closes the input on failure or cancellation.
            output.flush();
        } finally {
            input.close();
        }
    }

    /** A namespace-aware DOM of the XML, or null when it can't be read. */
    static Document parseXml(InputStream input) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Namespace awareness lets callers find elements by namespace and local name.
            factory.setNamespaceAware(true);
            return factory.newDocumentBuilder().parse(input);
        } catch (Exception e) {
            Logger.warn("parseXml: " + e.getMessage());
            return null;
        }
    }

    private HttpUtils() {
    }
}
