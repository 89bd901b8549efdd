/*
 * Contract for adding headers to a request for an address and for reading the cookie string kept
 * for an address.
 */
package com.ixrovel.util.network;

import org.apache.http.client.methods.HttpRequestBase;

/**
 * Adds the headers (the web session's cookies) that outgoing requests carry.
 */
public interface HeaderProvider {

    void addHeaders(String url, HttpRequestBase request);

    String getCookie(String url);
}
