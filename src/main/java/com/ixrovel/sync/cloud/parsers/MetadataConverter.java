/*
 * Converts metadata records to and from JSON. On reading, a value that is an absolute path is
 * re-rooted under the user's folder and passed through the sanitizer; any other value is kept as
 * sent.
 */
package com.ixrovel.sync.cloud.parsers;

import com.hw.cookie.document.metadata.PathEncoder;
import com.hw.cookie.document.metadata.TypeMetadata;
import com.ixrovel.json.JSONException;
import com.ixrovel.json.JsonConverter;
import com.ixrovel.json.JsonObject;
import com.ixrovel.sync.model.SyncMetadata;

/**
 * A metadata record to and from the cloud's JSON; folder values received are cleaned by the
 * sanitizer (relative to the user's folder).
 */
public final class MetadataConverter implements JsonConverter<SyncMetadata> {
    private final String userDir;
    private final PathEncoder.Sanitizer sanitizer;

    public MetadataConverter(String userDir, PathEncoder.Sanitizer sanitizer) {
        this.userDir = userDir;
        this.sanitizer = sanitizer;
    }

    @Override
    public SyncMetadata deserialize(JsonObject json) throws JSONException {
        SyncMetadata m = Converters.read(new SyncMetadata(), json);
        // A missing type is read as id 0.
        m.type = TypeMetadata.from(json.optInt("type", 0));
        m.name = json.optString("name", null);
        String value = json.optString("value", null);
        // Only a non-null value starting with "/" is rewritten, and only when a sanitizer was
        // given. Example: userDir "/data/u1" and value "/Books" give sanitize("/data/u1/Books"),
        // while the value "Books" stays as it is.
        m.value = value != null && sanitizer != null && value.startsWith("/") ? sanitizer.sanitize(userDir + value) : value;
        return m;
    }

    @Override
    public JsonObject serialize(SyncMetadata m) {
        try {
            // The type is written as its id, so m.type must be set; a null type throws
            // NullPointerException here.
            return Converters.base(m).putInt("type", m.type.id).put("name", m.name).put("value", m.value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
