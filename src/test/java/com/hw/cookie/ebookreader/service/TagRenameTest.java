/*
 * Saves two books that each carry their own tag, then uses the MetadataManager view of the book
 * service from library.books() to rename one tag to the other's name in a different case. The test
 * expects a merge: a single tag remains, with the existing tag's id and spelling, and both books
 * carry it.
 */
package com.hw.cookie.ebookreader.service;

import static org.junit.Assert.assertEquals;

import com.hw.cookie.document.metadata.Metadata2;
import com.hw.cookie.document.metadata.TypeMetadata;
import com.hw.cookie.document.service.MetadataManager;
import com.hw.cookie.ebookreader.model.BookInfos;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The tag editor takes the book service as a MetadataManager (DocumentViewBinder casts it so): a tag
 * renamed to another tag's name (ignoring case) merges into it.
 */
@RunWith(RobolectricTestRunner.class)
public class TagRenameTest {

    private final LibraryDbRule library = new LibraryDbRule();

    @Test
    public void tagRenamedToAnExistingTagMergesIntoIt() {
        BookCollection books = library.books();
        BookInfos first = book(books, "Faust", "/sdcard/Books/faust.epub");
        BookInfos second = book(books, "Woyzeck", "/sdcard/Books/woyzeck.epub");
        Metadata2 classics = books.saveMetadata(Metadata2.create(TypeMetadata.TAG, "Klassiker"));
        Metadata2 drama = books.saveMetadata(Metadata2.create(TypeMetadata.TAG, "drama"));
        books.addMetadataTo(classics, first);
        books.addMetadataTo(drama, second);

        @SuppressWarnings("unchecked")
        MetadataManager<BookInfos> tags = (MetadataManager<BookInfos>) (Object) library.books();
        // Example: "drama" and "Klassiker" differ only in case, so the rename returns the existing
        // tag rather than a changed "drama".
        Metadata2 renamed = tags.rename(drama, "klassiker");

        assertEquals(classics.id, renamed.id);
        assertEquals(1, tags.getMetadataByType(TypeMetadata.TAG).size());
        // The second book is read back fresh, and its one tag has the surviving tag's capital K,
        // not the lower case typed in the rename.
        assertEquals("Klassiker", library.books().findById(second.getId()).getMetadata(TypeMetadata.TAG).get(0).value);
    }

    /**
     * All three dates get one instant before the save; callers keep the returned book, whose id
     * the later lookup needs.
     */
    private static BookInfos book(BookCollection books, String title, String path) {
        BookInfos book = new BookInfos();
        book.setTitle(title);
        book.setFilePath(path);
        Date now = new Date();
        book.setCreated(now);
        book.setLastAccess(now);
        book.setLastEdit(now);
        return books.save(book);
    }
}
