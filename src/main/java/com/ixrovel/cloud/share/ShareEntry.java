/*
 * One book share, built either from cloud JSON by fromJson or from a book_sharing row by
 * CloudShareDao. It adds the book's local and cloud ids to the SharedItem fields. fromJson is
 * package-private and is called by SharedBook for each element of its "shares" array.
 */
package com.ixrovel.cloud.share;

import com.hw.cookie.synchro.model.SynchroType;
import com.ixrovel.json.JsonObject;

/**
 * One share of a book with one member (a row of book_sharing): the local book, the cloud's book
 * id, and the share's own remote id. {@link SharedItem#name} holds the recipient's email.
 */
public class ShareEntry extends SharedItem {
    /** The local book shared. */
    public Integer bookId;
    /** The cloud's id of the book. */
    public Integer remoteBookId;

    public ShareEntry() {
    }

    /**
     * Reads a share of the cloud's shared-book lists: {"id", "ownerId", "recipientId",
     * "recipientEmail", "acceptedAt" (absent while pending), "version", "revision"}.
     */
    static ShareEntry fromJson(JsonObject json, Integer bookId, Integer remoteBookId) {
        ShareEntry entry = new ShareEntry();
        entry.bookId = bookId;
        entry.remoteBookId = remoteBookId;
        entry.remoteId = json.optInt("id", 0);
        entry.ownerId = json.optInt("ownerId", 0);
        // A zero or missing recipientId becomes null, the same as the DAO does for a NULL
        // shared_to.
        int recipient = json.optInt("recipientId", 0);
        entry.recipientId = recipient == 0 ? null : recipient;
        entry.name = json.optString("recipientEmail", null);
        // Likewise, a zero or absent acceptedAt leaves deletedAt null. A missing id or ownerId
        // stays 0.
        int accepted = json.optInt("acceptedAt", 0);
        entry.deletedAt = accepted == 0 ? null : accepted;
        entry.version = json.optInt("version", 0);
        entry.syncRevision = json.optInt("revision", 0);
        // Every share read from JSON is a book share. The DAO falls back to the same type when
        // none is set.
        entry.synchroType = SynchroType.BOOK;
        return entry;
    }

    public final Integer getBookId() {
        return bookId;
    }

    /** The recipient's email. */
    public final String getEmail() {
        return name;
    }
}
