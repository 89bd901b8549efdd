/*
 * Checks JsonObject and JsonArray on a body shaped like a cloud response. opt* getters return
 * defaults or null for missing keys, a numeric string is read as an int, and get* throws
 * JSONException on a missing key. A built object must also parse back to the same values after
 * toString.
 */
package com.ixrovel.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Test;

public class JsonObjectTest {

    /** A cloud response body: errors array of objects, counters, a missing field. */
    @Test
    public void readsNestedValuesAndFallsBack() throws Exception {
        JsonObject body = new JsonObject("{\"errors\":[{\"code\":4,\"name\":\"quota\"}],\"currentUSN\":\"12\"}");
        JsonArray errors = body.optJsonArray("errors");
        assertEquals(1, errors.values.size());
        assertEquals(4, errors.getJsonObject(0).getInt("code"));
        // currentUSN is a JSON string here, yet optInt returns 12, so optInt accepts numeric
        // strings.
        assertEquals(12, body.optInt("currentUSN", 0));
        assertEquals(-1, body.optInt("lastConsecutiveUSN", -1));
        // A missing array gives null, not an empty JsonArray.
        assertNull(body.optJsonArray("revisions"));
        try {
            body.getString("name");
            fail("a missing value must throw");
        } catch (JSONException expected) {
            // expected
        }
    }

    @Test
    public void writesWhatItReads() throws Exception {
        JsonObject content = new JsonObject().putInt("book", 7).putBoolean("recommendation", true)
                .put("relations", new JsonArray().put("a@b.c"));
        // Writing and reading back through text checks that put, putInt and putBoolean produce
        // JSON that the parser accepts.
        JsonObject back = new JsonObject(content.toString());
        assertEquals(7, back.getInt("book"));
        assertEquals("a@b.c", back.getJsonArray("relations").values.get(0));
    }
}
