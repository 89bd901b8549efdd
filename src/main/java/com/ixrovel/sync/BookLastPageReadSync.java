/*
 * Sends one book, then its reading position, to the cloud outside a full sync. sendBook posts the
 * book's identifying fields as one BOOK record to the batch-save address and stores the uuid the
 * answer gives back. sendPosition then only decides whether the batch holding the position may be
 * committed. The constructor opens a CloudApi for the subscribed account, which the owner closes
 * when done, as BookSyncChecker does.
 */
package com.ixrovel.sync;

import com.hw.cookie.ebookreader.dao.BookInfosLookup;
import com.hw.cookie.ebookreader.model.Annotation;
import com.hw.cookie.ebookreader.model.BookInfos;
import com.hw.cookie.synchro.model.SynchroType;
import com.ixrovel.cloud.CloudApi;
import com.ixrovel.cloud.CloudService;
import com.ixrovel.json.JSONException;
import com.ixrovel.json.JsonObject;
import com.ixrovel.sync.api.request.SyncRequestHandler;
import com.ixrovel.sync.responses.ResetResponse;
import com.ixrovel.sync.session.SyncQueue;
import com.ixrovel.sync.session.SyncSession;
import com.ixrovel.util.StringResolver;

import java.util.Collections;

/**
 * Sends the reading position of a book to the cloud outside a full sync: the book first (when the
 * cloud doesn't know it yet), then the position in the API's batch.
 */
public final class BookLastPageReadSync {
    public final BookInfosLookup bookRepository;
    public final StringResolver resources;
    public final CloudService cloudService;
    public final SyncQueue syncQueue;
    public final SyncSession syncSession;
    public final CloudApi cloudApi;

    public BookLastPageReadSync(BookInfosLookup bookRepository, StringResolver resources, CloudService cloudService,
                                SyncQueue syncQueue, SyncSession syncSession) {
        this.bookRepository = bookRepository;
        this.resources = resources;
        this.cloudService = cloudService;
        this.syncQueue = syncQueue;
        this.syncSession = syncSession;
        // The account uuid is read once here, so a change of account after construction is not
        // seen by this instance.
        this.cloudApi = new CloudApi(cloudService.getSubscription().getAccountUuid(), cloudService);
    }

    /**
     * Makes sure the cloud knows the book: one without a cloud uuid is sent and gets the uuid the
     * cloud gives it.
     *
     * @return false when the cloud refused it
     */
    public boolean sendBook(BookInfos book, SyncRequestHandler handler) {
        // A book with a non-zero uuid is already known to the cloud, so nothing is sent; null and
        // 0 both mean unknown.
        if (book.uuid != null && book.uuid != 0) {
            return true;
        }
        JsonObject record;
        try {
            // The record carries the local id with the title, isbn, file identifier and md5; a
            // JSONException is turned into an unchecked IllegalStateException, not reported as a
            // refusal.
            record = new JsonObject().put("localId", book.id).put("title", book.getTitle()).put("isbn", book.isbn)
                    .put("fileIdentifier", book.fileIdentifier).put("md5", book.md5);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // The address carries the record type, the account and the sync state's last usn, and the
        // record goes as the "content" form field.
        String answer = cloudApi.post(SyncUrls.batchSaveSyncUrl(SynchroType.BOOK, cloudApi.accountUuid, cloudService.syncState.getLastUsn()),
                Collections.singletonMap("content", record.toString()));
        // The handler turns the answer into the uuid the cloud gave; 0 means the book was refused
        // and nothing is stored locally.
        int uuid = handler.handle(new ResetResponse(answer, resources));
        if (uuid == 0) {
            return false;
        }
        // The uuid is saved before returning true, so a later call finds the book known and sends
        // nothing.
        book.uuid = uuid;
        bookRepository.update(book);
        return true;
    }

    /**
     * The position's record was added to the batch; it is sent unless the sync was cancelled.
     *
     * @return true when the batch may be committed
     */
    public boolean sendPosition(Annotation position, JsonObject record, SyncSession session) {
        // Sends nothing itself: true only when both the position and its record exist and the
        // session has not been cancelled; the session argument is used, not the syncSession field.
        return position != null && record != null && !session.isCancelled();
    }
}
