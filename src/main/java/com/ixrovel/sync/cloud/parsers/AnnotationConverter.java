/*
 * Maps each annotation field to a JSON key and back, on top of the shared fields that Converters
 * writes and reads.
 */
package com.ixrovel.sync.cloud.parsers;

import com.ixrovel.json.JSONException;
import com.ixrovel.json.JsonConverter;
import com.ixrovel.json.JsonObject;
import com.ixrovel.sync.model.SyncAnnotation;

/**
 * An annotation record to and from the cloud's JSON.
 */
public final class AnnotationConverter implements JsonConverter<SyncAnnotation> {
    @Override
    public JsonObject serialize(SyncAnnotation a) {
        try {
            // pageNumber is sent as a string of the float, so 12.0 becomes "12.0"; bookId and
            // color may be null.
            return Converters.base(a).put("bookId", a.bookId).putInt("type", a.type).putInt("contentType", a.contentType).put("title", a.title)
                    .put("location", a.location).put("endLocation", a.endLocation).put("text", a.text)
                    .put("content", a.content).put("color", a.color).put("pageNumber", String.valueOf(a.pageNumber));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public SyncAnnotation deserialize(JsonObject json) throws JSONException {
        SyncAnnotation a = Converters.read(new SyncAnnotation(), json);
        // A bookId of 0, or an absent one, reads as no book (null).
        int bookId = json.optInt("bookId", 0);
        a.bookId = bookId == 0 ? null : bookId;
        a.type = json.optInt("type", 0);
        a.contentType = json.optInt("contentType", 0);
        a.title = json.optString("title", null);
        a.location = json.optString("location", null);
        a.endLocation = json.optString("endLocation", null);
        a.text = json.optString("text", null);
        a.content = json.optString("content", null);
        // Integer.MIN_VALUE marks a missing color, so an absent color becomes null rather than 0.
        int color = json.optInt("color", Integer.MIN_VALUE);
        a.color = color == Integer.MIN_VALUE ? null : color;
        // The string default "0" gives page 0 when the field is missing; a value that isn't a
        // number throws NumberFormatException.
        a.pageNumber = Float.parseFloat(json.optString("pageNumber", "0"));
        return a;
    }
}
