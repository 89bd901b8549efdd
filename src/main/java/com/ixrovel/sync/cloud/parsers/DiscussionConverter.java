/*
 * Converts discussion records to and from JSON; the document type travels as its numeric id and
 * the privacy flag under the key "private".
 */
package com.ixrovel.sync.cloud.parsers;

import com.hw.cookie.synchro.model.SynchroType;
import com.ixrovel.json.JSONException;
import com.ixrovel.json.JsonConverter;
import com.ixrovel.json.JsonObject;
import com.ixrovel.sync.model.SyncDiscussion;

/**
 * A discussion record to and from the cloud's JSON.
 */
public final class DiscussionConverter implements JsonConverter<SyncDiscussion> {
    @Override
    public JsonObject serialize(SyncDiscussion d) {
        try {
            return Converters.base(d).put("documentUuid", d.documentUuid)
                    .put("documentType", d.documentType == null ? null : d.documentType.id)
                    .putBoolean("private", d.isPrivate).put("owner", d.owner);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public SyncDiscussion deserialize(JsonObject json) throws JSONException {
        SyncDiscussion d = Converters.read(new SyncDiscussion(), json);
        // A missing document uuid or owner reads as 0, not null. DiscussionSyncer then still looks
        // up uuid 0, because it skips only null.
        d.documentUuid = json.optInt("documentUuid", 0);
        // A missing type falls back to the annotation type's id, so such a discussion is read as
        // belonging to an annotation.
        d.documentType = SynchroType.from(json.optInt("documentType", SynchroType.ANNOTATION.id));
        d.isPrivate = json.optBoolean("private", false);
        d.owner = json.optInt("owner", 0);
        return d;
    }
}
