/*
 * Maps event platforms to numeric ids and endpoint settings, and resolves a platform either from a
 * stored id or from a request URL, falling back to NONE.
 */
package com.ixrovel.eventbroadcast.model;

import org.apache.commons.lang.StringUtils;
public enum EventPlatform {

    /**
     * Only EVENTBRITE carries URLs and credentials; NONE and MEETUP use the id-only constructor,
     * so all their string fields are null.
     */
    NONE(0), EVENTBRITE(1, "https://www.eventbrite.fr/", "myevent?eid=", "https://www.eventbriteapi.com/v3/", "YOUR_EVENTBRITE_API_KEY", "YOUR_EVENTBRITE_API_SECRET", "YOUR_EVENTBRITE_ORGANIZATION_ID"), MEETUP(
            2);

    public final int id;
    public final String rootUrl;
    public final String eventPath;
    public final String apiRootUrl;
    public final String apiKey;
    public final String apiSecret;
    public final String organizationId;

    EventPlatform(final int id, final String rootUrl, final String eventPath, final String apiRootUrl, final String apiKey, final String apiSecret,
                  final String organizationId) {
        this.id = id;
        this.rootUrl = rootUrl;
        this.eventPath = eventPath;
        this.apiRootUrl = apiRootUrl;
        this.apiKey = apiKey;
        this.apiSecret = apiSecret;
        this.organizationId = organizationId;
    }

    EventPlatform(final int id) {
        this(id, null, null, null, null, null, null);
    }

    /**
     * Scans the constants in declaration order; an unknown id, for example 5, yields NONE rather
     * than null.
     */
    public static EventPlatform from(final int id) {
        for (final EventPlatform platform : EventPlatform.values()) {
            if (platform.id == id) {
                return platform;
            }
        }
        return NONE;
    }

    /**
     * Matches when the URL contains a platform's API root, ignoring case. StringUtils returns
     * false for a null root, so only EVENTBRITE can match, for example a URL under its v3 API
     * root.
     */
    public static EventPlatform fromRequestUrl(final String requestUrl) {
        if (requestUrl != null) {
            for (final EventPlatform platform : EventPlatform.values()) {
                if (StringUtils.containsIgnoreCase(requestUrl, platform.apiRootUrl)) {
                    return platform;
                }
            }
        }
        return NONE;
    }
}
