/*
 * Response interceptor that writes each answer's status line to the debug log as the answer
 * arrives.
 */
package com.ixrovel.util.network;

import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.protocol.HttpContext;

import logging.core.Logger;

/** Logs each answer's status line. */
final class ResponseLoggingInterceptor implements HttpResponseInterceptor {
    @Override
    public void process(HttpResponse response, HttpContext context) {
        // Only the protocol, code and reason phrase are logged, not headers or body.
        Logger.debug("HTTP < " + response.getStatusLine());
    }
}
