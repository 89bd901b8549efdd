/*
 * Reads the uuid and revision of a save answer into a DocumentInfo, each defaulting to 0 when
 * absent.
 */
package com.ixrovel.sync.json.parsers;

import com.ixrovel.cloud.model.DocumentInfo;
import com.ixrovel.json.JsonObject;

/**
 * Reads the document of a save answer: {"uuid", "revision"}.
 */
public final class DocumentParser {
    public DocumentInfo parse(JsonObject body) {
        return new DocumentInfo(body.optInt("uuid", 0), body.optInt("revision", 0));
    }
}
