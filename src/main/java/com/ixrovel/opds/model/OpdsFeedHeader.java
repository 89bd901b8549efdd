/*
 * Immutable values the caller builds and hands to the feed parser, which resolves link addresses
 * against url and drops entries matching excludeKeys; a null url or null keys disable those steps.
 */
package com.ixrovel.opds.model;

import java.util.List;

/**
 * What a parsed feed inherits from the catalog it was opened from: its title, its address and the
 * keys of the entries it must not show.
 */
public final class OpdsFeedHeader {

    public final String title;

    public final String url;

    public final List<String> excludeKeys;

    public OpdsFeedHeader(String title, String url, List<String> excludeKeys) {
        this.title = title;
        this.url = url;
        this.excludeKeys = excludeKeys;
    }
}
