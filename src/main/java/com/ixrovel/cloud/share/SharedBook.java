/*
 * Groups the shares of one local book. fromJson builds it from a JSON object: it reads each share,
 * attaches that share's member through the share service, and sorts the list.
 */
package com.ixrovel.cloud.share;

import com.ixrovel.json.JSONException;
import com.ixrovel.json.JsonArray;
import com.ixrovel.json.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A book of the account shared on the cloud, with its shares.
 */
public final class SharedBook {
    /** The local book. */
    public final Integer bookId;
    /** The cloud's id of the book. */
    public Integer remoteBookId;
    private final List<ShareEntry> shares = new ArrayList<>();

    public SharedBook(Integer bookId) {
        this.bookId = bookId;
    }

    /**
     * Reads {"bookId", "remoteBookId", "shares": [...]}; the shares are sorted by the comparator.
     */
    static SharedBook fromJson(CloudShareService service, JsonObject json, Comparator<SharedItem> comparator) throws JSONException {
        SharedBook book = new SharedBook(json.getInt("bookId"));
        // bookId is required (read with getInt), while a missing remoteBookId defaults to 0. That
        // value is then copied into every share read below.
        book.remoteBookId = json.optInt("remoteBookId", 0);
        JsonArray array = json.optJsonArray("shares");
        if (array != null) {
            for (int i = 0; i < array.values.size(); i++) {
                ShareEntry entry = ShareEntry.fromJson(array.getJsonObject(i), book.bookId, book.remoteBookId);
                // The member is looked up by the share's peer id before the sort, so the
                // comparator already sees each share with its member attached.
                entry.setMember(service.getMemberById(entry.getPeerId()));
                book.shares.add(entry);
            }
        }
        Collections.sort(book.shares, comparator);
        return book;
    }

    public List<ShareEntry> getShares() {
        return shares;
    }
}
