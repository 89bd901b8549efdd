/*
 * Parses a reset response: SyncResetParser builds the reset info from the body, and
 * resetMaxRevision defaults to 0. RevisionsResponse builds one of these per element of its
 * revisions array.
 */
package com.ixrovel.sync.responses;

import com.ixrovel.json.JsonObject;
import com.ixrovel.sync.ResetInfo;
import com.ixrovel.sync.json.parsers.SyncResetParser;
import com.ixrovel.util.StringResolver;

public final class ResetResponse extends CloudApiResponse {

    public ResetInfo reset;
    public int maxRevision;

    public ResetResponse(String payload, StringResolver stringResolver) {
        super(payload, stringResolver);
    }

    @Override
    public void parseBody(JsonObject body) {
        super.parseBody(body);
        reset = new SyncResetParser().parse(body);
        maxRevision = body.optInt("resetMaxRevision", 0);
    }
}
