/*
 * Walks one book through the book service. It saves the book with its file, size, ISBN and store
 * URL fields, attaches an author and a tag, and looks the book up by id, by path and by URL. It
 * then reads the book back through a fresh service, updates it, and finally deletes it along with
 * a bookmark and its metadata links. Lookups on the same service return the very object that was
 * saved, while a fresh service from LibraryDbRule rebuilds the book from the tables.
 */
package com.hw.cookie.ebookreader.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.hw.cookie.document.metadata.Metadata2;
import com.hw.cookie.document.metadata.TypeMetadata;
import com.hw.cookie.drm.DRM;
import com.hw.cookie.ebookreader.model.Annotation;
import com.hw.cookie.ebookreader.model.AnnotationFactory;
import com.hw.cookie.ebookreader.model.BookInfos;
import com.hw.cookie.synchro.model.DeleteMode;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A book added to the library with its metadata, found again, updated and deleted with its annotations. */
@RunWith(RobolectricTestRunner.class)
public class BookCollectionTest {

    private final LibraryDbRule library = new LibraryDbRule();

    @Test
    public void bookIsAddedFoundUpdatedAndDeleted() {
        BookCollection books = library.books();
        BookInfos book = new BookInfos();
        book.setTitle("Der Zauberberg");
        book.setFilePath("/sdcard/Books/zauberberg.epub");
        book.size = 1234;
        book.isbn = "9783100483083";
        book.drm = DRM.NONE;
        book.downloadFromBookstoreUrl = "https://shop.example/zauberberg.epub";
        Date now = new Date();
        book.setCreated(now);
        book.setLastAccess(now);
        book.setLastEdit(now);
        books.save(book);
        assertNotNull(book.getId());
        // The result of saveMetadata is what addMetadataTo links to the book.
        books.addMetadataTo(books.saveMetadata(Metadata2.create(TypeMetadata.AUTHOR, "Thomas Mann")), book);
        books.addMetadataTo(books.saveMetadata(Metadata2.create(TypeMetadata.TAG, "Klassiker")), book);
        // assertSame shows that the service hands back the instance it was given, not a new
        // object.
        assertSame(book, books.findById(book.getId()));
        assertSame(book, books.findByPath("/sdcard/Books/zauberberg.epub"));
        assertSame(book, books.findByUrl("https://shop.example/zauberberg.epub"));

        // Read back from the database by a service started afresh.
        BookInfos found = library.books().findById(book.getId());
        assertEquals("Der Zauberberg", found.getTitle());
        // filename is not set on the book before saving; it comes back as the last segment of the
        // saved path.
        assertEquals("zauberberg.epub", found.filename);
        assertEquals(1234, found.getSize());
        assertEquals("9783100483083", found.isbn);
        assertEquals("Thomas Mann", found.getMetadata(TypeMetadata.AUTHOR).get(0).value);
        assertEquals("Klassiker", found.getMetadata(TypeMetadata.TAG).get(0).value);

        book.setTitle("Der Zauberberg (Roman)");
        book.lastReadPage = 42;
        books.update(book);
        found = library.books().findById(book.getId());
        assertEquals("Der Zauberberg (Roman)", found.getTitle());
        assertEquals(42, found.lastReadPage);

        // Deleting the book deletes its annotations.
        AnnotationWriter annotations = library.annotations();
        // delete with WITH_DEPS reaches the annotations through this field, so the field is set
        // before the bookmark is saved and the book is deleted.
        books.annotationCollection = annotations;
        Annotation bookmark = AnnotationFactory.newBookmark();
        bookmark.bookId = book.getId();
        annotations.save(bookmark);

        assertTrue(books.delete(book, DeleteMode.WITH_DEPS));
        assertNull(library.books().findById(book.getId()));
        assertNull(library.annotations().findById(bookmark.getId()));
        // The book's metadata link rows are gone as well; queryForInt returns an Integer, which is
        // cast so it compares as an int.
        assertEquals(0, (int) library.db.queryForInt("SELECT COUNT(*) FROM document_metadata WHERE document_id = ?1", book.getId()));
    }
}
