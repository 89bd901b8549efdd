/*
 * Maps a save answer to the record's new cloud uuid, treating an error and a missing reset alike.
 */
package com.ixrovel.sync.api.request;

import com.ixrovel.sync.responses.ResetResponse;

/**
 * Reads the cloud's answer to a record sent.
 */
public final class SyncRequestHandler {
    /**
     * @return the cloud uuid the record now has, 0 when the cloud refused it
     */
    public int handle(ResetResponse response) {
        if (response.hasErrors() || response.reset == null) {
            return 0;
        }
        return response.reset.uuid;
    }
}
