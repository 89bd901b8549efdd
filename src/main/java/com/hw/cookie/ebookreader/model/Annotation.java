/*
 * Holds one annotation's stored columns, plus two values kept only in memory: percentage and the
 * deleted mark. The integer type decides the kind: getKind maps it through AnnotationKind, while
 * the is-checks compare raw ids. Nested comparators give three sort orders, and readerSdkOf tells
 * from a location string which reader engine wrote it.
 */
package com.hw.cookie.ebookreader.model;

import com.hw.cookie.document.model.Document2;
import com.hw.cookie.document.model.DocumentType;
import com.hw.cookie.document.sorting.CollatorComparator;
import com.hw.cookie.document.sorting.DateComparator;
import com.hw.cookie.document.sorting.NaturalComparator;
import com.hw.cookie.ebookreader.model.displayoptions.DisplayOptions;
import com.hw.cookie.notebook.model.BackgroundType;
import com.hw.cookie.notebook.model.ContentType;
import com.ixrovel.library.services.readerengines.ReaderSDK;

import java.util.Comparator;
import java.util.Date;

/**
 * An annotation: a bookmark, a highlight, a reading position or a note of its own (text, sketch,
 * dictionary word). One row of the note table (see AnnotationSynchroService).
 */
public class Annotation extends Document2 {

    /** The {@link AnnotationKind} id. */
    public int type = AnnotationKind.NOTE_ONLY.id;
    /**
     * Defaults to EMPTY; AnnotationFactory.create(ContentType) sets it for notes of their own.
     */
    public ContentType contentType = ContentType.EMPTY;
    /** Id of the book the annotation belongs to, null for a note of its own. */
    public Integer bookId;
    /** Id of the dictionary a word note belongs to, or null. */
    public Integer dictionaryId;
    /** Display options of a reading position, or null. */
    public DisplayOptions displaySettings;
    /** Where the annotation starts in the book, in the reader SDK's form. */
    public String location;
    public String endLocation;
    /** The highlighted text. */
    public String text;
    /** The note's content (its text, or the word's definition). */
    public String content;
    /** ARGB colour of a highlight, or null. */
    public Integer color;
    public HighlightStyle highlightStyle = HighlightStyle.STYLE_HIGHLIGHT;
    public BackgroundType backgroundType = BackgroundType.NONE;
    /**
     * Second sort key of DefaultComparator, compared with Float.compare, so 12.0 comes before
     * 12.5.
     */
    public float pageNumber;
    /** Cloud user who made the annotation, or null. */
    public Integer ownerId;

    /** Position in the book in percent, as the reader computed it; not stored. */
    public double percentage;
    /** Set once the annotation was deleted from the library (it may still be shown somewhere). */
    private boolean deleted;

    /**
     * A new annotation is a NOTE_ONLY note with EMPTY content, no book and no dates;
     * AnnotationFactory dates it.
     */
    public Annotation() {
    }

    @Override
    public DocumentType getDocumentType() {
        return DocumentType.ANNOTATION;
    }

    public final AnnotationKind getKind() {
        // A type with no matching kind reads as NOTE_ONLY here, while isHighlight and isBookmark
        // compare the raw number.
        return AnnotationKind.fromId(type);
    }

    public final ContentType getContentType() {
        return contentType;
    }

    public final BackgroundType getBackgroundType() {
        return backgroundType;
    }

    public final HighlightStyle getHighlightStyle() {
        return highlightStyle;
    }

    public final Integer getHighlightColor() {
        return color;
    }

    public final boolean isDeleted() {
        return deleted;
    }

    public final void markDeleted() {
        deleted = true;
    }

    public final boolean isHighlight() {
        return type == AnnotationKind.HIGHLIGHT.id;
    }

    public final boolean isBookmark() {
        return type == AnnotationKind.BOOKMARK.id;
    }

    public final boolean isInBook() {
        return bookId != null;
    }

    public final boolean hasContent() {
        // Whitespace-only content counts as none: "  " trims to length 0.
        return content != null && content.trim().length() > 0;
    }

    /**
     * The reader SDK a location was made by: RMSDK locations start with '#' ("#point(...)",
     * "#pdfloc(...)"), Readium ones are a CFI or a JSON object; anything else gives UNKNOWN.
     */
    public static ReaderSDK readerSdkOf(String location) {
        // Checked first so charAt(0) below cannot fail on an empty string.
        if (location == null || location.length() == 0) {
            return ReaderSDK.UNKNOWN;
        }
        if (location.charAt(0) == '#') {
            return ReaderSDK.RMSDK;
        }
        // A JSON object is what ReadiumLocation.toJson writes; "epubcfi(...)" is a raw CFI.
        if (location.charAt(0) == '{' || location.startsWith("epubcfi")) {
            return ReaderSDK.READIUM;
        }
        return ReaderSDK.UNKNOWN;
    }

    /** Orders annotations by creation date, oldest first. */
    public static final class CreationDateComparator extends DateComparator<Annotation> {

        @Override
        public Date getDate(Annotation annotation) {
            // A null annotation gives a null date; DateComparator decides where that sorts.
            return annotation != null ? annotation.getCreationDate() : null;
        }
    }

    /** Orders annotations by their title, ignoring case; notes so sorted are grouped by initial. */
    public static final class TextComparator extends CollatorComparator<Annotation> {

        @Override
        public String text(Annotation annotation) {
            return annotation.getTitle();
        }
    }

    /** The order of notes shown together: by book, then by page, then by creation date. */
    public static final class DefaultComparator implements Comparator<Annotation> {

        @Override
        public int compare(Annotation a, Annotation b) {
            // Book ids come first, so notes of one book stay together: book 3 page 12 precedes
            // book 3 page 40, whatever their dates.
            int result = NaturalComparator.compareValues(a.bookId, b.bookId);
            if (result == 0) {
                result = Float.compare(a.pageNumber, b.pageNumber);
            }
            if (result == 0) {
                // Creation date breaks the remaining ties, so annotations on one page keep the
                // order they were made.
                result = NaturalComparator.compareValues(a.getCreationDate(), b.getCreationDate());
            }
            return result;
        }
    }

    @Override
    public String toString() {
        return "Annotation{id=" + getId() + ", kind=" + getKind() + ", book=" + bookId + ", location=" + location + "}";
    }
}
