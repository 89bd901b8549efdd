/*
 * Saves a book and then four items for it through one annotation service: a highlight, a bookmark,
 * a text note and a reading position. It reads them back through a fresh service over the same
 * LibraryDbRule database, so the values come from the tables rather than from caches. The test
 * checks the three annotations listed for the book, the stored highlight fields, the last position
 * for each reader SDK with its display settings, the latest annotations, and the deletion of the
 * bookmark.
 */
package com.hw.cookie.ebookreader.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.hw.cookie.ebookreader.model.Annotation;
import com.hw.cookie.ebookreader.model.AnnotationFactory;
import com.hw.cookie.ebookreader.model.AnnotationKind;
import com.hw.cookie.ebookreader.model.BookInfos;
import com.hw.cookie.ebookreader.model.Highlight;
import com.hw.cookie.ebookreader.model.HighlightStyle;
import com.hw.cookie.ebookreader.model.displayoptions.DisplayOptions;
import com.hw.cookie.ebookreader.model.displayoptions.FitMode;
import com.hw.cookie.notebook.model.ContentType;
import com.hw.cookie.synchro.model.DeleteMode;
import com.ixrovel.library.services.readerengines.ReaderSDK;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The annotations of a book saved, listed, sorted and deleted; the reading position kept apart. */
@RunWith(RobolectricTestRunner.class)
public class AnnotationWriterTest {

    /**
     * JUnit makes a new instance for each test method, so each test gets a new in-memory database.
     */
    private final LibraryDbRule library = new LibraryDbRule();

    @Test
    public void annotationsOfABookAreSavedListedSortedAndDeleted() {
        BookInfos book = new BookInfos();
        book.setFilePath("/sdcard/Books/lektion.epub");
        book.setCreated(new Date(0));
        book.setLastAccess(new Date(0));
        book.setLastEdit(new Date(0));
        library.books().save(book);

        AnnotationWriter annotations = library.annotations();
        Highlight highlight = AnnotationFactory.createHighlight();
        highlight.location = "#point(/1/4/2:10)";
        highlight.endLocation = "#point(/1/4/2:42)";
        highlight.text = "Guten Morgen";
        highlight.color = 0xFFFFFF00;
        highlight.highlightStyle = HighlightStyle.STYLE_UNDERLINE;
        Annotation bookmark = AnnotationFactory.newBookmark();
        bookmark.location = "#point(/1/6/2:0)";
        Annotation note = AnnotationFactory.create(ContentType.TEXT);
        note.content = "Dativ nach mit";
        // The position records its reader SDK and display options; getAnnotations leaves it out,
        // as the count of 3 below shows.
        Annotation position = AnnotationFactory.create(AnnotationKind.POSITION);
        position.location = "#point(/1/8/2:0)";
        position.setReaderSdk(ReaderSDK.RMSDK);
        position.displaySettings = new DisplayOptions();
        position.displaySettings.fontSize = 18;
        position.displaySettings.fitMode = FitMode.FIT_HORIZONTAL;
        // Creation times of 1000, 2000, 3000 and 4000 ms in save order, so sorting by creation
        // date gives the highlight, the bookmark and then the note.
        long time = 1000;
        for (Annotation a : new Annotation[]{highlight, bookmark, note, position}) {
            a.bookId = book.getId();
            a.setCreated(new Date(time));
            a.setLastEdit(new Date(time));
            a.setLastAccess(new Date(time));
            time += 1000;
            annotations.save(a);
        }

        // A second service with empty caches, so everything read from here on is loaded from the
        // database.
        AnnotationWriter reloaded = library.annotations();
        List<Annotation> ofBook = new ArrayList<>(reloaded.getAnnotations(book));
        assertEquals(3, ofBook.size());
        Collections.sort(ofBook, new Annotation.CreationDateComparator());
        Highlight savedHighlight = (Highlight) ofBook.get(0);
        assertEquals("Guten Morgen", savedHighlight.text);
        assertEquals(HighlightStyle.STYLE_UNDERLINE, savedHighlight.getStyle());
        // getColor returns an Integer, so the expected value is boxed for the equality check.
        assertEquals(Integer.valueOf(0xFFFFFF00), savedHighlight.getColor());
        assertTrue(ofBook.get(1).isBookmark());
        assertEquals("Dativ nach mit", ofBook.get(2).content);
        assertEquals(ContentType.TEXT, ofBook.get(2).getContentType());

        Annotation lastPosition = reloaded.getLastPosition(book, ReaderSDK.RMSDK);
        assertEquals("#point(/1/8/2:0)", lastPosition.location);
        assertEquals(18, lastPosition.displaySettings.fontSize);
        assertEquals(FitMode.FIT_HORIZONTAL, lastPosition.displaySettings.fitMode);
        // The position was saved for RMSDK only, so asking for READIUM gives null.
        assertNull(reloaded.getLastPosition(book, ReaderSDK.READIUM));
        assertEquals(3, reloaded.getLatestAnnotations(3).size());
        // The single latest annotation is the note at 3000 ms, not the position saved later at
        // 4000 ms.
        assertEquals(note.getId(), reloaded.getLatestAnnotations(1).get(0).getId());

        reloaded.delete(reloaded.findById(bookmark.getId()), DeleteMode.WITH_DEPS);
        // Fresh services confirm that the deletion reached the database.
        assertEquals(2, library.annotations().getAnnotations(book).size());
        assertNull(library.annotations().findById(bookmark.getId()));
    }
}
