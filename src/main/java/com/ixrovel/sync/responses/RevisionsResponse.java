/*
 * Parses a list of revisions plus the current and last consecutive USN counters. Each array
 * element is turned back into text and parsed as its own ResetResponse, so every revision keeps
 * its own error list apart from this response's.
 */
package com.ixrovel.sync.responses;

import com.ixrovel.json.JsonArray;
import com.ixrovel.json.JsonObject;
import com.ixrovel.util.StringResolver;

import java.util.ArrayList;
import java.util.List;

public final class RevisionsResponse extends CloudApiResponse {

    public List<ResetResponse> revisions;
    private int currentUsn;
    private int lastConsecutiveUsn;

    public RevisionsResponse(String jsonPayload, StringResolver stringResolver) {
        super(jsonPayload, stringResolver);
    }

    @Override
    public void parseBody(JsonObject body) {
        super.parseBody(body);
        // revisions stays null when the payload itself did not parse; otherwise it is at least an
        // empty list.
        revisions = new ArrayList<>();
        JsonArray jsonArray = body.optJsonArray("revisions");
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.values.size(); i++) {
                JsonObject revision = jsonArray.optJsonObject(i);
                // Re-parsing goes through ResetResponse's constructor with the same resolver, so
                // the parent's errors list never includes a revision's errors.
                ResetResponse resetResponse = new ResetResponse(revision.toString(), resources);
                revisions.add(resetResponse);

            }
        }
        currentUsn = body.optInt("currentUSN", 0);
        // A missing lastConsecutiveUSN gives -1, while a missing currentUSN gives 0.
        lastConsecutiveUsn = body.optInt("lastConsecutiveUSN", -1);
    }
}
