/*
 * Writes and reads the fields every record shares; each converter calls these first and then adds
 * its own fields.
 */
package com.ixrovel.sync.cloud.parsers;

import com.ixrovel.json.JSONException;
import com.ixrovel.json.JsonObject;
import com.ixrovel.sync.model.SyncDocument;

/**
 * The fields every record carries: "uuid", "revision", "localId", "deleted".
 */
final class Converters {
    private Converters() {
    }

    static JsonObject base(SyncDocument<?> document) throws JSONException {
        return new JsonObject().putInt("uuid", document.uuid).putInt("revision", document.revision)
                .put("localId", document.localId).putBoolean("deleted", document.deleted);
    }

    static <S extends SyncDocument<?>> S read(S document, JsonObject json) {
        // A missing uuid or revision defaults to 0.
        document.uuid = json.optInt("uuid", 0);
        document.revision = json.optInt("revision", 0);
        int localId = json.optInt("localId", 0);
        // A localId of 0, whether sent or missing, maps to null, which marks a record with no
        // local counterpart. So a local id of 0 never survives a round trip.
        document.localId = localId == 0 ? null : localId;
        document.deleted = json.optBoolean("deleted", false);
        return document;
    }
}
