/*
 * Turns one entry of a cloud answer into a ResetInfo that says how to bring the local copy in
 * line: an update, or a deletion with its dependants when the cloud marks the entry deleted.
 */
package com.ixrovel.sync.json.parsers;

import com.hw.cookie.synchro.model.SynchroAction;
import com.hw.cookie.synchro.model.SynchroType;
import com.ixrovel.json.JSONException;
import com.ixrovel.json.JsonObject;
import com.ixrovel.sync.ResetInfo;

/**
 * Reads a changed document of a cloud answer: {"uuid", "type", "revision", "deleted", "data"};
 * null when the answer names none.
 */
public final class SyncResetParser {
    public ResetInfo parse(JsonObject body) {
        int uuid = body.optInt("uuid", 0);
        // A uuid of 0, including a missing one, means the answer names no document.
        if (uuid == 0) {
            return null;
        }
        JsonObject data;
        try {
            data = body.getJsonObject("data");
        } catch (JSONException e) {
            // A missing or non-object "data" leaves data null instead of failing the parse.
            data = null;
        }
        // A deleted entry maps to the action that removes the document everywhere together with
        // what depends on it.
        SynchroAction action = body.optBoolean("deleted", false) ? SynchroAction.DELETE_EVERYWHERE_WITH_DEPS : SynchroAction.UPDATE;
        return new ResetInfo(uuid, SynchroType.from(body.optInt("type", 0)), body.optInt("revision", 0), action, data);
    }
}
