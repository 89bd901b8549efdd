/*
 * Serializes local records of one synchro type with the injected converter and posts each one, as
 * a single "content" form field, to the batch-save URL built from the type, the account's uuid and
 * the current revision. Each raw answer is wrapped in a ResetResponse that reads it with the
 * string resolver. createResponse sends one record with a deleted flag chosen by the caller.
 * createResponses sends the records of a list from firstIndex onward, one post each, keeping
 * whatever "deleted" value the converter wrote.
 */
package com.ixrovel.sync.cloud.parsers;

import com.hw.cookie.synchro.model.SynchroType;
import com.ixrovel.cloud.CloudApi;
import com.ixrovel.json.JSONException;
import com.ixrovel.json.JsonConverter;
import com.ixrovel.json.JsonObject;
import com.ixrovel.sync.ResponseParser;
import com.ixrovel.sync.SyncUrls;
import com.ixrovel.sync.responses.ResetResponse;
import com.ixrovel.util.StringResolver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Sends records of one synchro type to the cloud (its batchSaveSync call, at the given current
 * revision) and reads the cloud's answer for each.
 */
public final class CloudResponseParser<T> implements ResponseParser<T> {
    private final SyncUrls urls;
    private final SynchroType type;
    private final JsonConverter<T> converter;
    private final StringResolver resources;

    public CloudResponseParser(SyncUrls urls, SynchroType type, JsonConverter<T> converter, StringResolver resources) {
        this.urls = urls;
        this.type = type;
        this.converter = converter;
        this.resources = resources;
    }

    /**
     * @param mode   the current revision (USN) the record was made against
     * @param erased the record is a deletion
     */
    @Override
    public ResetResponse createResponse(CloudApi api, T passedItem, int mode, boolean erased) {
        JsonObject record = converter.serialize(passedItem);
        try {
            // The flag is put after serialization, so the caller's value is the one that is sent.
            record.putBoolean("deleted", erased);
        } catch (JSONException e) {
            // The checked JSON error is rethrown unchecked, so callers see a failed put as
            // IllegalStateException.
            throw new IllegalStateException(e);
        }
        String answer = api.post(SyncUrls.batchSaveSyncUrl(type, api.accountUuid, mode),
                Collections.singletonMap("content", record.toString()));
        return new ResetResponse(answer, resources);
    }

    @Override
    public List<ResetResponse> createResponses(CloudApi api, List<T> data, int mode, int firstIndex) {
        List<ResetResponse> responses = new ArrayList<>();
        // Starting at firstIndex lets a caller resume a list part-way; a firstIndex equal to or
        // past the size gives an empty list and no posts. Example: size 5 and firstIndex 3 post
        // records 3 and 4.
        for (int i = firstIndex; i < data.size(); i++) {
            JsonObject record = converter.serialize(data.get(i));
            String answer = api.post(SyncUrls.batchSaveSyncUrl(type, api.accountUuid, mode),
                    Collections.singletonMap("content", record.toString()));
            // The answers are added in list order, one for each record sent.
            responses.add(new ResetResponse(answer, resources));
        }
        return responses;
    }
}
