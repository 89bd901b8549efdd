/*
 * Maps a comment record to and from JSON, adding its discussion uuid, text, owner and creation
 * time to the common fields that Converters writes and reads.
 */
package com.ixrovel.sync.cloud.parsers;

import com.ixrovel.json.JSONException;
import com.ixrovel.json.JsonConverter;
import com.ixrovel.json.JsonObject;
import com.ixrovel.sync.model.SyncComment;

/**
 * A comment record to and from the cloud's JSON.
 */
public final class CommentConverter implements JsonConverter<SyncComment> {
    @Override
    public JsonObject serialize(SyncComment c) {
        try {
            return Converters.base(c).put("discussionUuid", c.discussionUuid).put("text", c.text).put("owner", c.owner)
                    .put("created", String.valueOf(c.created));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public SyncComment deserialize(JsonObject json) throws JSONException {
        SyncComment c = Converters.read(new SyncComment(), json);
        // A missing discussion uuid or owner becomes 0, not null, even though the fields are
        // Integer.
        c.discussionUuid = json.optInt("discussionUuid", 0);
        c.text = json.optString("text", null);
        c.owner = json.optInt("owner", 0);
        // A missing "created" parses as "0", which gives the epoch; a non-numeric string throws
        // NumberFormatException.
        c.created = Long.parseLong(json.optString("created", "0"));
        return c;
    }
}
