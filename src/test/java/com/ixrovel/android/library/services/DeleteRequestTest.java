/*
 * Builds books in memory with a title, an optional cloud uuid and a sync state, and passes them to
 * a DeleteRequest. The tests check how the request splits the books into a synced and an unsynced
 * section, and how the delete options change isChanged.
 */
package com.ixrovel.android.library.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hw.cookie.ebookreader.model.BookInfos;
import com.hw.cookie.synchro.model.SynchroState;

import org.junit.Test;

import java.util.Arrays;

/**
 * The delete dialog's request: books on the cloud apart from those only on this device, and
 * whether notes go or only lose their text.
 */
public class DeleteRequestTest {

    /**
     * cloudUuid may be null for a book that was never sent.
     */
    private static BookInfos book(String title, Integer cloudUuid, SynchroState state) {
        BookInfos book = new BookInfos();
        book.setTitle(title);
        book.setUuid(cloudUuid);
        book.setSynchroState(state);
        return book;
    }

    @Test
    public void booksAreSplitBetweenCloudAndDevice() {
        BookInfos synced = book("On the cloud", 12, SynchroState.SYNC);
        BookInfos local = book("Local", null, SynchroState.LOCAL);
        // A book with a uuid but a LOCAL state still lands in the unsynced section, so the split
        // follows the sync state, not the uuid.
        BookInfos neverSent = book("Has id, local", 7, SynchroState.LOCAL);
        DeleteRequest<BookInfos> request = new DeleteRequest<>(Arrays.asList(synced, local, neverSent), null);

        // Of the three books only the SYNC one is counted in the synced section, and that section
        // is the cloud one.
        assertEquals(1, request.syncedSection.getCount());
        assertTrue(request.syncedSection.isCloud);
        assertEquals(Arrays.asList(local, neverSent), request.unsyncedSection.documents);
        // The list text joins titles with newlines, in input order.
        assertEquals("Local\nHas id, local", request.unsyncedSection.getDocumentsListText());
    }

    @Test
    public void keepingTheHighlightsChangesNothingBeyondTheNotes() {
        DeleteRequest<BookInfos> request = new DeleteRequest<>(Arrays.asList(book("Local", null, SynchroState.LOCAL)), null);
        // With no options set, the request counts as a change.
        assertTrue(request.isChanged());
        request.options = new DeleteRequest.RemoveDocumentsOptions();
        request.options.keepHighlight = true;
        // With keepHighlight set, isChanged turns false.
        assertFalse(request.isChanged());
        // A list with only local books leaves the synced section empty.
        assertFalse(request.syncedSection.hasDocuments());
    }
}
