/*
 * Pairs a GET result with its parsed XML document and decides whether a failed fetch should be
 * tried again.
 */
package com.ixrovel.util.network;

import org.w3c.dom.Document;

/**
 * A GET answer with its body read as XML; the document is null when the body was none or no XML.
 */
public final class DomResult {

    public final HttpResult result;

    public final Document document;

    private DomResult(HttpResult result, Document document) {
        this.result = result;
        this.document = document;
    }

    public static DomResult of(HttpResult result, Document document) {
        return new DomResult(result, document);
    }

    /**
     * Worth trying again: nothing was received, or the server failed; an answer that holds no XML
     * is not.
     */
    public boolean isRetryable() {
        // Example: no result, status 0 or 503 is retryable; 404, or 200 with a body that is not
        // XML, is not.
        return result == null || result.status == 0 || result.status >= 500;
    }
}
