/*
 * Runs one complete cloud sync through a single entry point, sync, which calls private steps in a
 * fixed order over one CloudApi that a finally block closes. Every step reads the library through
 * config.appComponent and the revision counter through config.cloudService.syncState. Each step
 * checks for cancellation before each document and reports the first error of a failed answer to
 * the listener without ending the run. Books are sent before annotations and files because those
 * need their document's cloud uuid. Counts of what went up and came down collect in the SyncResult
 * that sync returns.
 */
package com.ixrovel.sync;

import org.apache.http.HttpStatus;
import com.hw.cookie.document.model.Document2;
import com.hw.cookie.document.model.DocumentType;
import com.hw.cookie.ebookreader.dao.BookInfosLookup;
import com.hw.cookie.ebookreader.model.Annotation;
import com.hw.cookie.ebookreader.model.BookInfos;
import com.hw.cookie.ebookreader.service.AnnotationManager;
import com.hw.cookie.document.service.DocumentSynchroHandler;
import com.hw.cookie.synchro.model.CloudFileStatus;
import com.hw.cookie.synchro.model.CloudFileType;
import com.hw.cookie.synchro.model.DeleteMode;
import com.hw.cookie.synchro.model.SynchroAction;
import com.hw.cookie.synchro.model.SynchroEntry;
import com.hw.cookie.synchro.model.SynchroInfo;
import com.hw.cookie.synchro.model.SynchroState;
import com.hw.cookie.synchro.model.SynchroType;
import com.hw.cookie.synchro.service.SynchroService;
import com.hw.util.FileHasher;
import com.ixrovel.cloud.CloudApi;
import com.ixrovel.cloud.CloudService;
import com.ixrovel.cloud.model.C2dmRegistration;
import com.ixrovel.cloud.model.EndUserSubscription;
import com.ixrovel.cloud.preferences.SyncBookPref;
import com.ixrovel.cloud.services.SyncNotification;
import com.ixrovel.json.JSONException;
import com.ixrovel.json.JsonObject;
import com.ixrovel.sync.cloud.parsers.AnnotationConverter;
import com.ixrovel.sync.cloud.parsers.BookConverter;
import com.ixrovel.sync.cloud.parsers.CloudResponseParser;
import com.ixrovel.sync.config.SyncConfig;
import com.ixrovel.sync.model.SyncAnnotation;
import com.ixrovel.sync.model.SyncBook;
import com.ixrovel.sync.model.SyncItem;
import com.ixrovel.sync.responses.CloudApiResponse;
import com.ixrovel.sync.responses.ResetResponse;
import com.ixrovel.sync.responses.RevisionsResponse;
import com.ixrovel.sync.responses.StateResponse;
import com.ixrovel.sync.responses.SubscriptionResponse;
import com.ixrovel.sync.subscription.SubscriptionSync;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.FileEntity;
import org.apache.http.util.EntityUtils;

import logging.core.Logger;

/**
 * The sync run of the background service. The subscription is refreshed first (its errors go to
 * the listener and end the run); when the plan includes sync, the sync status is asked (with the
 * device's push registration, when it has one; a protocol version the cloud needs, or suggests
 * unless the user chose to ignore it, newer than the app's ends the run with its error), then the library's books and annotations
 * changed here go up, then what the cloud changed since the last revision seen comes down.
 * <p>
 * Up: a book marked for sync (PENDING_SYNC, or any local one when all books are synced) and the
 * annotations of the books the cloud has (and the notes of no book), not yet in step. The cloud answers with the document's
 * uuid and revision; a document whose revision the cloud has passed keeps the cloud's version
 * (it comes down next); deletions here of documents the cloud has go up too. Down: the changed documents in revision order, created, updated or
 * deleted here by cloud uuid; the last revision is kept for the next run. Then the notes of the
 * contacts each book is shared with come down, kept with their owner.
 * <p>
 * Files: the files waiting for upload (sketches, book files) go up once their documents have a
 * cloud uuid; the stored files the cloud names come down after the documents, through the
 * config's {@link FileDownloader}.
 */
public final class DefaultSubscriptionSync extends SubscriptionSync {
    /** Documents asked for at once. */
    private static final int CHUNK = 500;

    public DefaultSubscriptionSync(SyncConfig config) {
        super(config);
    }

    /**
     * Returns an empty SyncResult when the subscription refresh fails or the protocol check ends
     * the run. In the protocol case the return inside try still closes the API through finally,
     * but it skips setSyncTime. A plan without sync goes straight to FINISH and never builds a
     * CloudApi.
     */
    @Override
    public SyncResult sync(EndUserSubscription subscription, SyncListener listener) {
        setSubscription(subscription);
        SyncResult result = new SyncResult();
        listener.notifyStatus(SyncNotification.START);
        SubscriptionResponse response = updateSubscription();
        if (!response.getError().isSuccess()) {
            // Only the first error is shown; when there is none, the listener still gets ERROR.
            ApiError error = response.firstError();
            if (error != null) {
                listener.onApiError(error, error.getMessage());
            }
            listener.notifyStatus(SyncNotification.ERROR);
            return result;
        }
        if (getSubscription().getFeatures().isSync()) {
            CloudService cloud = config.cloudService;
            CloudApi api = new CloudApi(getSubscription().getAccountUuid(), cloud);
            try {
                // the sync status, which also tells the cloud the device's push registration
                C2dmRegistration push = cloud.getC2dmRegistration();
                // Without a present registration, the status URL gets null instead of an id.
                StateResponse status = new StateResponse(api.fetch(SyncUrls.gcmStatusUrl(
                        push.state == C2dmRegistration.State.Present ? push.registrationId : null)), cloud.resources);
                // Errors of the status call are reported but do not end the run; a null state then
                // also skips the protocol check below.
                if (status.hasErrors()) {
                    reportError(status, listener);
                }
                // a protocol newer than the app's, needed or (unless ignored) suggested, ends the run
                CloudAPIError protocol = status.state == null ? null : status.state.requiredApiVersion > SyncUrls.CURRENT_API_VERSION
                        ? CloudAPIError.API_PROTOCOL_NEEDED : status.state.suggestedApiVersion > SyncUrls.CURRENT_API_VERSION
                        && !config.suggestedProtocolErrorIgnored ? CloudAPIError.API_PROTOCOL_SUGGESTED : null;
                // 426 is HTTP's Upgrade Required status, and the enum's uniqueCode travels with
                // it. Worked case with the app at version n: a required n+1 gives
                // API_PROTOCOL_NEEDED even when suggestions are ignored. A required n with a
                // suggested n+1 gives API_PROTOCOL_SUGGESTED only when
                // suggestedProtocolErrorIgnored is false; otherwise the run goes on.
                if (protocol != null) {
                    listener.onApiError(new ApiError(426, protocol.name(), null, protocol.uniqueCode, cloud.resources), protocol.name());
                    listener.notifyStatus(SyncNotification.ERROR);
                    return result;
                }
                BookInfosLookup books = config.appComponent.getBookInfosLookup();
                AnnotationManager annotations = config.appComponent.getAnnotationManager();
                // Books go first so that their new cloud uuids are on the BookInfos when
                // sendAnnotations looks them up; a note on a book sent just now therefore goes up
                // in the same run.
                sendBooks(api, books, listener, result);
                sendAnnotations(api, books, annotations, listener, result);
                // Files go after both document kinds because sendFiles skips any file whose
                // document still has no cloud uuid.
                sendFiles(api, config.appComponent.getSynchroService(), listener, result);
                // The book collection and the annotation manager are both used as
                // DocumentSynchroHandler to list their pending deletions.
                sendDeletions(api, (DocumentSynchroHandler<?>) config.appComponent.getBookCollection(), SynchroType.BOOK, listener, result);
                sendDeletions(api, (DocumentSynchroHandler<?>) annotations, SynchroType.ANNOTATION, listener, result);
                receive(api, books, annotations, listener, result);
                receiveContactNotes(api, books, annotations, listener);
            } finally {
                // Runs on every exit from the try, including the protocol return and any exception
                // thrown by a step.
                api.close();
            }
            // Reached only when the try block completes, so a protocol error or an exception
            // leaves the previous sync time in place.
            cloud.setSyncTime(System.currentTimeMillis());
        }
        // Uses the same test as stopped: a cancellation at any point turns FINISH into INTERRUPT,
        // even if every step had already completed.
        listener.notifyStatus(cancelled || listener.isCancelled() ? SyncNotification.INTERRUPT : SyncNotification.FINISH);
        return result;
    }

    /**
     * True when this run was cancelled through the inherited cancelled flag or through the
     * listener. The loops check it per document and skip the rest instead of throwing.
     */
    private boolean stopped(SyncListener listener) {
        return cancelled || listener.isCancelled();
    }

    /**
     * Uploads each eligible book together with the last revision seen, then stores the cloud's
     * uuid and revision on it and marks it SYNC. A book whose answer has errors or no reset keeps
     * its state, so it is picked again on the next run.
     */
    private void sendBooks(CloudApi api, BookInfosLookup books, SyncListener listener, SyncResult result) {
        // Only the ALL setting adds books still in state LOCAL; otherwise just PENDING_SYNC books
        // are sent.
        boolean all = SyncBookPref.from(config.cloudService.preferences.store.getString("syncBooks", null)) == SyncBookPref.ALL;
        CloudResponseParser<SyncBook> parser = new CloudResponseParser<>(null, SynchroType.BOOK, new BookConverter(), config.cloudService.resources);
        for (BookInfos book : books.getAllBookInfos()) {
            SynchroState state = book.getSynchroState();
            // Precedence reads as PENDING_SYNC or (LOCAL and all). For example, a LOCAL book with
            // the preference not ALL is skipped, and a SYNC book is never resent. After a cancel
            // the loop still runs to the end but skips every book.
            if (stopped(listener) || !(state == SynchroState.PENDING_SYNC || state == SynchroState.LOCAL && all)) {
                continue;
            }
            // Sends the book as a SyncBook built from the local record; the parser turns the
            // answer into a ResetResponse carrying the cloud's uuid and revision.
            ResetResponse answer = parser.createResponse(api, SyncBook.from(book), config.cloudService.syncState.getLastUsn(), false);
            if (answer.hasErrors() || answer.reset == null) {
                reportError(answer, listener);
                continue;
            }
            book.uuid = answer.reset.uuid;
            book.synchroInfo.revision = answer.reset.revision;
            book.setSynchroState(SynchroState.SYNC);
            // Uses update rather than save because the book already exists locally.
            books.update(book);
            result.addLocal();
        }
    }

    /**
     * Uploads every annotation not yet in state SYNC, whatever its other state, and on success
     * stores the cloud's uuid and revision and marks it SYNC. Failed ones stay as they were and
     * are tried again next run.
     */
    private void sendAnnotations(CloudApi api, BookInfosLookup books, AnnotationManager annotations, SyncListener listener,
                                 SyncResult result) {
        CloudResponseParser<SyncAnnotation> parser = new CloudResponseParser<>(null, SynchroType.ANNOTATION, new AnnotationConverter(),
                config.cloudService.resources);
        for (Annotation annotation : annotations.getAnnotations()) {
            // A note of a book goes once the cloud has its book; a note without a book (a sketch
            // of the notebook) goes as it is.
            BookInfos book = annotation.bookId == null ? null : books.findById(annotation.bookId);
            // Skips a note whose local book is missing or has no cloud uuid yet, and notes already
            // SYNC. For example, a highlight on a book that failed to upload in sendBooks stays
            // local until that book has a uuid.
            if (stopped(listener) || annotation.bookId != null && (book == null || book.uuid == null)
                    || annotation.getSynchroState() == SynchroState.SYNC) {
                continue;
            }
            // The record names its book by the book's cloud uuid, not by the local bookId; it is
            // null for a note without a book.
            ResetResponse answer = parser.createResponse(api, SyncAnnotation.from(annotation, book == null ? null : book.uuid),
                    config.cloudService.syncState.getLastUsn(), false);
            if (answer.hasErrors() || answer.reset == null) {
                reportError(answer, listener);
                continue;
            }
            annotation.uuid = answer.reset.uuid;
            annotation.synchroInfo.revision = answer.reset.revision;
            annotation.setSynchroState(SynchroState.SYNC);
            annotations.save(annotation);
            result.addLocal();
        }
    }

    /**
     * Sends the files waiting for upload (a sketch, a book file) of documents the cloud has: the
     * cloud names where to put it (or answers an error, e.g. its disk space is full), the file goes
     * there, and it is then present on the cloud.
     */
    private void sendFiles(CloudApi api, SynchroService synchro, SyncListener listener, SyncResult result) {
        // Records are found by their UPLOAD action. Any skipped or failed one is not saved here,
        // keeps that action and comes back next run.
        for (SynchroInfo info : synchro.findByAction(SynchroAction.UPLOAD)) {
            Document2 document = synchro.getDocument(info);
            File file = synchro.getLocalFile(info);
            // Skips a file whose document is gone or has no cloud uuid yet, or whose local file is
            // missing or is not a regular file.
            if (stopped(listener) || document == null || document.getUuid() == null || file == null || !file.isFile()) {
                continue;
            }
            // Fills in the document's cloud uuid, the checksum and the size before asking for the
            // upload URL, which is built from this record and the file length.
            info.documentUuid = document.getUuid();
            info.checksum = FileHasher.hash(file);
            info.fileSize = file.length();
            listener.notifyFileAction(SyncNotification.UPLOADING, info, document.getTitle());
            String answer = api.fetch(SyncUrls.uploadUrl(info, file.length()));
            CloudApiResponse response = new CloudApiResponse(answer, config.cloudService.resources);
            // A null body or an error answer ends only this file, after the listener gets the
            // first error.
            if (answer == null || response.hasErrors()) {
                reportError(response, listener);
                continue;
            }
            try {
                JsonObject link = new JsonObject(answer);
                // The answer's url is where the file is PUT, sent with the record's mimetype, or
                // application/octet-stream when it has none.
                HttpPut put = new HttpPut(link.optString("url", null));
                put.setEntity(new FileEntity(file, info.mimetype == null ? "application/octet-stream" : info.mimetype));
                HttpResponse sent = api.httpClient.execute(put);
                // The response body is consumed so the client's connection is released before the
                // next upload.
                EntityUtils.consume(sent.getEntity());
                // Any status other than 200 leaves the record unsaved and still marked UPLOAD.
                if (sent.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                    continue;
                }
                // The cloud uuid of the stored file comes from the same answer, or 0 when it is
                // absent.
                info.uuid = link.optInt("uuid", 0);
            } catch (JSONException | IOException | RuntimeException e) {
                Logger.warn("upload of " + info + " failed", e);
                continue;
            }
            // Marked PRESENT with no action left, so findByAction(UPLOAD) no longer returns it.
            info.status = CloudFileStatus.PRESENT;
            info.action = SynchroAction.NOP;
            synchro.save(info);
            result.addLocal();
        }
    }

    /**
     * Sends the deletions of documents the cloud knows (their synchro records left with a delete
     * action); a record sent is done (NOP).
     */
    private void sendDeletions(CloudApi api, DocumentSynchroHandler<?> documents, SynchroType type, SyncListener listener,
                               SyncResult result) {
        // CHUNK is passed along with the type. Entries without a cloud uuid were never on the
        // cloud and are skipped.
        for (SynchroEntry entry : documents.getDeletedSynchroInfo(CHUNK, type).values()) {
            if (stopped(listener) || entry.uuid == null) {
                continue;
            }
            String record;
            try {
                // A deletion is sent as a record with the document's uuid, the entry's revision
                // and deleted=true.
                record = new JsonObject().putInt("uuid", entry.uuid).putInt("revision", entry.revision).putBoolean("deleted", true).toString();
            } catch (JSONException e) {
                // Putting fields into a new object is not expected to fail, so a JSONException
                // becomes an unchecked error that propagates out of sync after the API is closed.
                throw new IllegalStateException(e);
            }
            // Posted to the batch save URL for the type, account and last revision, with the
            // record as the single form field content.
            ResetResponse answer = new ResetResponse(api.post(SyncUrls.batchSaveSyncUrl(type, api.accountUuid,
                    config.cloudService.syncState.getLastUsn()), Collections.singletonMap("content", record)), config.cloudService.resources);
            if (answer.hasErrors()) {
                reportError(answer, listener);
                continue;
            }
            // NOP marks the deletion as sent, and addSynchroInfo stores the entry back; a failed
            // deletion keeps its action and is retried next run.
            entry.action = SynchroAction.NOP;
            documents.addSynchroInfo(entry);
            result.addLocal();
        }
    }

    /**
     * Fetches a single batch of changes after the stored revision and applies each in order. It
     * then stores the highest revision seen, so the next run starts after it.
     */
    private void receive(CloudApi api, BookInfosLookup books, AnnotationManager annotations, SyncListener listener, SyncResult result) {
        int lastUsn = config.cloudService.syncState.getLastUsn();
        listener.notifyStatus(SyncNotification.DOWNLOADING_CHUNKS);
        // One request per run, built from the last revision and CHUNK.
        String answer = api.fetch(SyncUrls.chunkUrl(lastUsn, CHUNK, lastUsn, null));
        RevisionsResponse revisions = new RevisionsResponse(answer, config.cloudService.resources);
        // On error nothing is applied and the stored revision is unchanged, so the same changes
        // are asked for again next run.
        if (revisions.hasErrors()) {
            reportError(revisions, listener);
            return;
        }
        List<SyncItem> files = new ArrayList<>();
        for (ResetResponse revision : revisions.revisions) {
            ResetInfo reset = revision.reset;
            // Uses break, not continue: after a cancel or a revision without a reset the rest is
            // left, and lastUsn holds only what was applied. Example: with 40 stored and revisions
            // 41, 43 and 44, a cancel before 44 stores 43, and 44 comes again next run.
            if (stopped(listener) || reset == null) {
                break;
            }
            try {
                if (reset.type == SynchroType.BOOK) {
                    receiveBook(reset, books);
                    result.addRemote(DocumentType.BOOK);
                } else if (reset.type == SynchroType.ANNOTATION) {
                    receiveAnnotation(reset, books, annotations);
                    result.addRemote(DocumentType.ANNOTATION);
                } else if (reset.type == SynchroType.STORED_FILE && reset.data != null) {
                    JsonObject f = reset.data;
                    // Missing fields default to 0 or null, and the item's action is NOP.
                    files.add(new SyncItem(reset.uuid, f.optInt("documentUuid", 0), CloudFileType.from(f.optInt("type", 0)), reset.revision,
                            SynchroAction.NOP, f.optString("mimetype", null), f.optString("checksum", null), f.optInt("fileSize", 0),
                            CloudFileStatus.from(f.optInt("status", 0)), f.optString("identifier", null)));
                }
            } catch (JSONException e) {
                // A record that can't be read is logged and still counts toward lastUsn below, so
                // it is not fetched again.
                Logger.warn("unreadable document " + reset.uuid, e);
            }
            // Math.max keeps the counter from moving back if revisions arrive out of order.
            lastUsn = Math.max(lastUsn, reset.revision);
        }
        // Stored even when the loop stopped early, so the applied part is not received twice.
        config.cloudService.syncState.setRevision(lastUsn);
        // Without a FileDownloader the collected files are not downloaded, though their revisions
        // are already stored.
        if (config.files != null) {
            config.files.downloadFiles(api, files, listener);
        }
    }

    /**
     * Receives the notes the contacts a book is shared with made on it (each record names its
     * "ownerId" and "ownerName"): kept with their owner, in step with the cloud, so never sent up.
     */
    private void receiveContactNotes(CloudApi api, BookInfosLookup books, AnnotationManager annotations, SyncListener listener) {
        // Runs after receive, so books just created from the cloud are included; only books with a
        // cloud uuid are asked for shared notes.
        for (BookInfos book : books.getAllBookInfos()) {
            if (stopped(listener) || book.uuid == null) {
                continue;
            }
            RevisionsResponse notes = new RevisionsResponse(api.fetch(SyncUrls.annotationsFromContactsUrl(book.uuid)), config.cloudService.resources);
            if (notes.hasErrors()) {
                reportError(notes, listener);
                continue;
            }
            // An indexed loop, because the index drives the progress fraction.
            for (int i = 0; i < notes.revisions.size(); i++) {
                ResetInfo reset = notes.revisions.get(i).reset;
                // Records without data are skipped, so this step never deletes a contact's note.
                if (reset == null || reset.data == null) {
                    continue;
                }
                // Progress is i divided by the count, computed in float: with 4 notes it reports
                // 0, 0.25, 0.5 and 0.75. Without the cast the division would be an integer one and
                // always 0.
                listener.notifySharedAnnotationsDownload(book.getTitle(), reset.data.optString("ownerName", null), (float) i / notes.revisions.size());
                try {
                    // Goes through the same path as receive, which also copies a nonzero ownerId
                    // onto the note.
                    receiveAnnotation(reset, books, annotations);
                } catch (JSONException e) {
                    Logger.warn("unreadable note " + reset.uuid, e);
                }
            }
        }
    }

    /**
     * Applies one book change. Null data deletes the local copy, if any, with its dependents.
     * Otherwise the record is merged into the local book, or a new one is made, and stored.
     */
    private void receiveBook(ResetInfo reset, BookInfosLookup books) throws JSONException {
        BookInfos local = findBook(books, reset.uuid);
        if (reset.data == null) {
            if (local != null) {
                books.delete(local, DeleteMode.WITH_DEPS);
            }
            return;
        }
        SyncBook record = new BookConverter().deserialize(reset.data);
        record.uuid = reset.uuid;
        record.revision = reset.revision;
        // Received books get the cloud service's sync folder as their folder.
        record.folder = config.cloudService.getSyncFolder();
        // toLocal is given the existing book, or null, so an update keeps the local record; a new
        // book is saved, an existing one updated.
        BookInfos book = record.toLocal(local);
        if (local == null) {
            books.save(book);
        } else {
            books.update(book);
        }
    }

    /**
     * Finds the local annotation by cloud uuid with a full scan in which the last match wins; null
     * data deletes it with its dependents.
     */
    private void receiveAnnotation(ResetInfo reset, BookInfosLookup books, AnnotationManager annotations) throws JSONException {
        Annotation local = null;
        for (Annotation annotation : annotations.getAnnotations()) {
            // uuid is boxed, so the null check must come before the unboxing comparison.
            if (annotation.uuid != null && annotation.uuid == reset.uuid) {
                local = annotation;
            }
        }
        if (reset.data == null) {
            if (local != null) {
                annotations.delete(local, DeleteMode.WITH_DEPS);
            }
            return;
        }
        SyncAnnotation record = new AnnotationConverter().deserialize(reset.data);
        // The record's bookId is the book's cloud uuid, so the local book is found with findBook.
        BookInfos book = record.bookId == null ? null : findBook(books, record.bookId);
        if (record.bookId != null && book == null) {
            // A note on a book this device doesn't have is dropped and not stored.
            return;
        }
        record.uuid = reset.uuid;
        record.revision = reset.revision;
        Annotation annotation = record.toLocal(local);
        // The local bookId is set to the local id, replacing the cloud uuid the record carried.
        annotation.bookId = book == null ? null : book.id;
        // Only a nonzero ownerId is copied, so a record without one leaves the owner that toLocal
        // gave.
        if (reset.data.optInt("ownerId", 0) != 0) {
            annotation.ownerId = reset.data.optInt("ownerId", 0);
        }
        annotations.save(annotation);
    }

    /**
     * Linear scan over all books for the cloud uuid, returning null when none matches; it runs
     * once per received book or note.
     */
    private static BookInfos findBook(BookInfosLookup books, int uuid) {
        for (BookInfos book : books.getAllBookInfos()) {
            if (book.uuid != null && book.uuid == uuid) {
                return book;
            }
        }
        return null;
    }

    /**
     * Only the first error is passed on; an answer whose firstError is null produces no callback.
     */
    private static void reportError(CloudApiResponse answer, SyncListener listener) {
        ApiError error = answer.firstError();
        if (error != null) {
            listener.onApiError(error, error.getMessage());
        }
    }
}
