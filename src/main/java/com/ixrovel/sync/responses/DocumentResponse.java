/*
 * Parses a document response: after base error parsing, DocumentParser turns the same body into
 * the document field, even when the body also carries errors.
 */
package com.ixrovel.sync.responses;

import com.ixrovel.cloud.model.DocumentInfo;
import com.ixrovel.json.JsonObject;
import com.ixrovel.sync.json.parsers.DocumentParser;
import com.ixrovel.util.StringResolver;

public final class DocumentResponse extends CloudApiResponse {

    public DocumentInfo document;

    public DocumentResponse(String payload, StringResolver stringResolver) {
        super(payload, stringResolver);
    }

    @Override
    public void parseBody(JsonObject body) {
        super.parseBody(body);
        DocumentParser documentParser = new DocumentParser();
        document = documentParser.parse(body);
    }
}
