/*
 * Accumulates a URL in an Android Uri.Builder started from a base address. Path and parameter
 * calls return this builder for chaining, and toString renders the current state without ending
 * the builder.
 */
package com.ixrovel.util;

import android.net.Uri;

/**
 * Builds a URL from a base, path segments and query parameters (encoded).
 */
public final class UrlBuilder {

    private final Uri.Builder builder;

    public UrlBuilder(String baseUrl) {
        this.builder = Uri.parse(baseUrl).buildUpon();
    }

    /**
     * Adds the path (one or more segments separated by '/') after the current path.
     *
     * @return this builder
     */
    public UrlBuilder appendPath(String path) {
        // Splitting on '/' and skipping empty pieces means "/a//b/" appends just a and b. A null
        // path throws NullPointerException.
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) {
                builder.appendPath(segment);
            }
        }
        return this;
    }

    public UrlBuilder path(String path) {
        return appendPath(path);
    }

    /**
     * Adds the query parameter with the value's text; a null value adds nothing.
     *
     * @return this builder
     */
    public UrlBuilder addParam(String name, Object value) {
        if (value != null) {
            // String.valueOf turns 3 into "3"; adding the same name twice keeps both parameters.
            builder.appendQueryParameter(name, String.valueOf(value));
        }
        return this;
    }

    public UrlBuilder param(String name, Object value) {
        return addParam(name, value);
    }

    @Override
    public String toString() {
        // A fresh Uri is built on each call, so later additions appear in later results.
        return builder.build().toString();
    }
}
