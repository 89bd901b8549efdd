/*
 * Feeds a whole map of query parameters into a UrlBuilder.
 */
package com.ixrovel.util;

import java.util.Map;

/**
 * Adds sets of parameters to a URL.
 */
public final class UrlParams {

    private UrlParams() {
    }

    /**
     * Adds each entry of the map as a query parameter, in the map's order.
     */
    public static void addAll(UrlBuilder builder, Map<String, ?> params) {
        for (Map.Entry<String, ?> param : params.entrySet()) {
            // Null values are skipped by addParam; the parameter order is the map's iteration
            // order, so a HashMap gives no fixed order.
            builder.addParam(param.getKey(), param.getValue());
        }
    }
}
