/*
 * Reads the number of pending contacts after base error parsing; it is 0 when the key is missing
 * or the payload did not parse.
 */
package com.ixrovel.sync.responses;

import com.ixrovel.json.JsonObject;
import com.ixrovel.util.StringResolver;

public final class PendingContactsResponse extends CloudApiResponse {

    public int pendingContactsCount;

    public PendingContactsResponse(String payload, StringResolver stringResolver) {
        super(payload, stringResolver);
    }

    @Override
    public void parseBody(JsonObject body) {
        super.parseBody(body);
        pendingContactsCount = body.optInt("pendingContactsCount", 0);
    }
}
