/*
 * Parses a sync state response: after base error parsing, SyncStateParser turns the body into the
 * state field, which stays null when the payload did not parse.
 */
package com.ixrovel.sync.responses;

import com.ixrovel.json.JsonObject;
import com.ixrovel.sync.json.parsers.SyncStateParser;
import com.ixrovel.sync.model.SyncStatus;
import com.ixrovel.util.StringResolver;

public final class StateResponse extends CloudApiResponse {

    public SyncStatus state;

    public StateResponse(String payload, StringResolver stringResolver) {
        super(payload, stringResolver);
    }

    @Override
    public void parseBody(JsonObject body) {
        super.parseBody(body);
        SyncStateParser syncParser = new SyncStateParser();
        state = syncParser.parse(body);
    }
}
