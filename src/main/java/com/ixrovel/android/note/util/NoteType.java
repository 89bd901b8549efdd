/*
 * Maps the note kinds shown to the user to their label string and content type. It can also find
 * the label for a given content type.
 */
package com.ixrovel.android.note.util;

import android.support.annotation.StringRes;

import com.hw.cookie.notebook.model.ContentType;
import com.ixrovel.assimil.de.en_uk.german.R;

public enum NoteType {
    TEXT(R.string.notetype_text, ContentType.TEXT),
    SKETCH(R.string.notetype_sketch, ContentType.SKETCH),
    WORD(R.string.notetype_lexicon, ContentType.WORD),
    HIGHLIGHT(R.string.notetype_highlight);
    
    public final ContentType contentType;
    @StringRes
    public final int textId;

    /**
     * Kinds built without a content type get ContentType.EMPTY.
     */
    private NoteType(@StringRes int i) {
        this.textId = i;
        this.contentType = ContentType.EMPTY;
    }

    private NoteType(@StringRes int i, ContentType contentType2) {
        this.textId = i;
        this.contentType = contentType2;
    }

    @StringRes
    public static int findNameFromContentType(ContentType contentType) {
        for (NoteType noteType : values()) {
            if (noteType.contentType == contentType) {
                return noteType.textId;
            }
        }
        return 0;
    }
}
