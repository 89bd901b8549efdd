/*
 * Holds a fully read GET answer: status, content type and body bytes. The body can be read as its
 * length, as UTF-8 text or as a new stream, and each call reads the same bytes again.
 */
package com.ixrovel.util.network;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * The answer to a GET: its status, content type and body.
 */
public final class HttpResult {

    public final String contentType;

    public final int status;

    /**
     * The constructor keeps the array it is given without copying it.
     */
    private final byte[] content;

    private HttpResult(String contentType, int status, byte[] content) {
        this.contentType = contentType;
        this.status = status;
        this.content = content;
    }

    /** An answer without a body. */
    public static HttpResult of(String contentType, int status) {
        // An empty array instead of null keeps getLength and getContent working; getLength gives
        // 0.
        return new HttpResult(contentType, status, new byte[0]);
    }

    public static HttpResult of(String contentType, int status, byte[] content) {
        return new HttpResult(contentType, status, content);
    }

    public boolean isSuccessful() {
        // Only 2xx counts, so a 304 or a redirect is not successful.
        return status >= 200 && status < 300;
    }

    public boolean isHtml() {
        // A prefix test, so "text/html; charset=utf-8" passes; the test is case-sensitive.
        return contentType != null && contentType.startsWith("text/html");
    }

    public int getLength() {
        return content.length;
    }

    /** The body read as UTF-8. */
    public String getContent() {
        // Always decodes as UTF-8, whatever charset the content type names.
        return new String(content, StandardCharsets.UTF_8);
    }

    public InputStream getContentStream() {
        // Each call gives a new stream at the start of the body.
        return new ByteArrayInputStream(content);
    }

    @Override
    public String toString() {
        return "HttpResult{" + status + ", " + contentType + ", " + content.length + " bytes}";
    }
}
