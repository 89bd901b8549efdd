/*
 * Request interceptor that gives every outgoing request an Accept header.
 */
package com.ixrovel.util.network;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.protocol.HttpContext;

/** Asks for answers of any type when the request names none. */
final class RequestHeaderInterceptor implements HttpRequestInterceptor {
    @Override
    public void process(HttpRequest request, HttpContext context) {
        if (!request.containsHeader("Accept")) {
            request.addHeader("Accept", "*/*");
        }
    }
}
