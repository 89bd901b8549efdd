/*
 * Maps each book field to a JSON key and back, on top of the shared fields that Converters writes
 * and reads.
 */
package com.ixrovel.sync.cloud.parsers;

import com.ixrovel.json.JSONException;
import com.ixrovel.json.JsonConverter;
import com.ixrovel.json.JsonObject;
import com.ixrovel.sync.model.SyncBook;

/**
 * A book record to and from the cloud's JSON.
 */
public final class BookConverter implements JsonConverter<SyncBook> {
    @Override
    public JsonObject serialize(SyncBook b) {
        try {
            // size is sent as a decimal string, for example 2048 as "2048".
            return Converters.base(b).put("title", b.title).put("isbn", b.isbn).put("filename", b.filename)
                    .put("md5", b.md5).put("fileIdentifier", b.fileIdentifier).put("size", String.valueOf(b.size));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public SyncBook deserialize(JsonObject json) {
        SyncBook b = Converters.read(new SyncBook(), json);
        b.title = json.optString("title", null);
        b.isbn = json.optString("isbn", null);
        b.filename = json.optString("filename", null);
        b.md5 = json.optString("md5", null);
        b.fileIdentifier = json.optString("fileIdentifier", null);
        // A missing size reads as 0. No JSONException is declared, because only optional getters
        // and Converters.read are used.
        b.size = Long.parseLong(json.optString("size", "0"));
        return b;
    }
}
