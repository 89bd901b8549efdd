/*
 * Wraps java.net.URI for the addresses the HTTP client handles. parse escapes spaces and reads the
 * address. newBuilder resolves relative references against it and leaves the original OpdsUrl
 * unchanged, since URI is immutable.
 */
package com.ixrovel.util.network;

import java.net.URI;

/**
 * An address as the HTTP client reads it (http, https or opds), with relative addresses resolved.
 */
final class OpdsUrl {

    private final URI uri;

    private OpdsUrl(URI uri) {
        this.uri = uri;
    }

    /** Spaces are escaped; an address that can't be read at all throws IllegalArgumentException. */
    static OpdsUrl parse(String url) {
        // Only spaces are escaped: "my book.epub" becomes "my%20book.epub", while other illegal
        // characters still throw.
        return new OpdsUrl(URI.create(url.trim().replace(" ", "%20")));
    }

    String getHost() {
        return uri.getHost();
    }

    boolean isRelative() {
        // An address with no scheme counts as relative.
        return !uri.isAbsolute();
    }

    /** The last segment of the path ("" for none). */
    String getFileName() {
        String path = uri.getPath();
        // An opaque address such as one starting with mailto: has no path.
        if (path == null) {
            return "";
        }
        // Example: "/feeds/books.epub" gives "books.epub"; a trailing slash gives "".
        return path.substring(path.lastIndexOf('/') + 1);
    }

    Builder newBuilder() {
        return new Builder(uri);
    }

    @Override
    public String toString() {
        return uri.toString();
    }

    static final class Builder {
        /**
         * Replaced on each resolve call, so resolves are applied one after another.
         */
        private URI uri;

        Builder(URI uri) {
            this.uri = uri;
        }

        Builder resolve(String reference) {
            uri = uri.resolve(reference.trim().replace(" ", "%20"));
            return this;
        }

        OpdsUrl build() {
            return new OpdsUrl(uri);
        }
    }
}
