/*
 * Immutable holder for one change read from the cloud's revisions, built once and then only read
 * by the receiving code.
 */
package com.ixrovel.sync;

import com.hw.cookie.synchro.model.SynchroAction;
import com.hw.cookie.synchro.model.SynchroType;
import com.ixrovel.json.JsonObject;

/**
 * One document the cloud changed: its cloud uuid, type, revision and action, with its data (null
 * for a deletion).
 */
public final class ResetInfo {
    public final int uuid;
    public final SynchroType type;
    public final int revision;
    public final SynchroAction action;
    /**
     * receive treats null as the deletion of a book or annotation and skips a stored file without
     * it.
     */
    public final JsonObject data;

    public ResetInfo(int uuid, SynchroType type, int revision, SynchroAction action, JsonObject data) {
        this.uuid = uuid;
        this.type = type;
        this.revision = revision;
        this.action = action;
        this.data = data;
    }
}
