/*
 * Reads the cloud's sync state into a SyncStatus; every missing field reads as 0, so an empty
 * answer gives revision 0 and both versions 0.
 */
package com.ixrovel.sync.json.parsers;

import com.ixrovel.json.JsonObject;
import com.ixrovel.sync.model.SyncStatus;

/**
 * Reads {"currentUSN", "requiredApiVersion", "suggestedApiVersion"}.
 */
public final class SyncStateParser {
    public SyncStatus parse(JsonObject body) {
        return new SyncStatus(body.optInt("currentUSN", 0), body.optInt("requiredApiVersion", 0),
                body.optInt("suggestedApiVersion", 0));
    }
}
