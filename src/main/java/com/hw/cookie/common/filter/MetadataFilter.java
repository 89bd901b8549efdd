/*
 * A single check, with item and value left as Object so any type fits.
 */
package com.hw.cookie.common.filter;

/**
 * Tells whether a document matches a filter value (a search text, a metadata, ...).
 */
public interface MetadataFilter {

    boolean matches(Object item, Object value);
}
