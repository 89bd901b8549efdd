/*
 * Turns an annotation into a cloud record and either hands it to the API's batch or queues it by
 * type and local id. The book lookup is needed because annotations hold a local book id, while the
 * record must name the book's cloud uuid.
 */
package com.ixrovel.sync.api.request;

import com.hw.cookie.ebookreader.dao.BookInfosLookup;
import com.hw.cookie.ebookreader.model.BookInfos;
import com.hw.cookie.synchro.model.SynchroType;
import com.ixrovel.cloud.CloudApi;
import com.ixrovel.json.JSONException;
import com.ixrovel.json.JsonObject;
import com.ixrovel.sync.cloud.parsers.AnnotationConverter;
import com.ixrovel.sync.model.SyncAnnotation;
import com.ixrovel.sync.session.SyncQueue;

/**
 * Builds the record of an annotation for the cloud's batch: the annotation's book (a local id) is
 * named by its cloud uuid, as in every record, and the record carries the synchro type, the revision it was made against and its flags. Added
 * to the API's batch (sent by commit) or, when it can't be sent now, queued.
 */
public final class SyncRequestBuilder {
    private final SyncQueue queue;
    private final SynchroType type;
    private final RequestFlags flags;
    private final BookInfosLookup books;

    public SyncRequestBuilder(SyncQueue queue, SynchroType type, RequestFlags flags, BookInfosLookup books) {
        this.queue = queue;
        this.type = type;
        this.flags = flags;
        this.books = books;
    }

    /**
     * @param send add the record to the API's batch (else queue the annotation for the next sync)
     * @return the record
     */
    public JsonObject build(CloudApi api, SyncAnnotation annotation, int currentUsn, boolean send) {
        // bookId is a local id; a book that is not found, or not yet uploaded, sends null.
        BookInfos book = annotation.bookId == null ? null : books.findById(annotation.bookId);
        JsonObject record = new AnnotationConverter().serialize(annotation);
        try {
            // Writes bookId again, now as the cloud uuid instead of the local id the converter
            // used.
            record.put("bookId", book == null ? null : book.uuid).putInt("synchroType", type.id)
                    .putInt("currentUSN", currentUsn).putBoolean("lastPosition", flags.lastPosition);
        } catch (JSONException e) {
            // Adding fields is not expected to fail, so a JSONException becomes unchecked.
            throw new IllegalStateException(e);
        }
        if (send) {
            api.add(record);
        } else {
            // When not sent, only the type and local id are queued, not the record, and the
            // returned record never reaches the API.
            queue.add(type, annotation.localId);
        }
        return record;
    }
}
