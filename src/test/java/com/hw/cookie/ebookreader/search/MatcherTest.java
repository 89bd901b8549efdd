/*
 * Checks the static matchers against partial, case-insensitive queries. BookInfosMatcher finds a
 * book by its title, author or tag but not by its publisher. AnnotationMatcher finds a note by its
 * title, by its kind's numeric id written as text, or by its tag.
 */
package com.hw.cookie.ebookreader.search;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hw.cookie.document.metadata.Metadata2;
import com.hw.cookie.document.metadata.TypeMetadata;
import com.hw.cookie.ebookreader.model.Annotation;
import com.hw.cookie.ebookreader.model.AnnotationFactory;
import com.hw.cookie.ebookreader.model.AnnotationKind;
import com.hw.cookie.ebookreader.model.BookInfos;

import org.junit.Test;

/** Library and notebook text search: title, then authors and tags, ignoring case. */
public class MatcherTest {

    @Test
    public void bookMatchesTitleAuthorOrTagIgnoringCase() {
        BookInfos book = new BookInfos();
        book.setTitle("Der Zauberberg");
        book.addMetadata(Metadata2.create(TypeMetadata.AUTHOR, "Thomas Mann"));
        book.addMetadata(Metadata2.create(TypeMetadata.TAG, "Klassiker"));
        book.addMetadata(Metadata2.create(TypeMetadata.PUBLISHER, "Fischer"));

        assertTrue(BookInfosMatcher.matches(book, "zauber"));
        assertTrue(BookInfosMatcher.matches(book, "MANN"));
        // The same static matches method, called through an instance this time.
        assertTrue(new BookInfosMatcher().matches(book, "klass"));
        // the publisher is not searched
        assertFalse(BookInfosMatcher.matches(book, "fischer"));
    }

    @Test
    public void annotationMatchesTitleKindOrTag() {
        Annotation note = AnnotationFactory.create(AnnotationKind.HIGHLIGHT);
        note.setTitle("Lektion 12");
        note.addMetadata(Metadata2.create(TypeMetadata.TAG, "Grammatik"));

        assertTrue(AnnotationMatcher.matches(note, "lektion"));
        // The kind is matched through its numeric id written as a string, not through its name.
        assertTrue(AnnotationMatcher.matches(note, String.valueOf(AnnotationKind.HIGHLIGHT.id)));
        assertTrue(AnnotationMatcher.matches(note, "gramm"));
        // A word that appears in neither the title nor the tag gives no match.
        assertFalse(AnnotationMatcher.matches(note, "Vokabel"));
    }
}
