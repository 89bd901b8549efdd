/*
 * Request interceptor that writes each outgoing request line to the debug log, before it is sent.
 */
package com.ixrovel.util.network;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.protocol.HttpContext;

import logging.core.Logger;

/** Logs each outgoing request line. */
final class RequestLoggingInterceptor implements HttpRequestInterceptor {
    @Override
    public void process(HttpRequest request, HttpContext context) {
        // Only the method, address and protocol are logged, not headers or body.
        Logger.debug("HTTP > " + request.getRequestLine());
    }
}
