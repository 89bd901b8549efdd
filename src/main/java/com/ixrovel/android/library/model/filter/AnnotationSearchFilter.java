/*
 * Wraps a search text as an item filter over annotations, so a notebook list keeps or drops each
 * note by handing it, with the text, to the shared annotation matcher.
 */
package com.ixrovel.android.library.model.filter;

import com.hw.cookie.ebookreader.model.Annotation;
import com.hw.cookie.ebookreader.search.AnnotationMatcher;
import com.ixrovel.utils.ItemFilter;

/**
 * The notebook's text search: keeps the notes whose title or a tag contains the text (case
 * ignored).
 */
public final class AnnotationSearchFilter implements ItemFilter<Annotation> {
    private final String text;

    public AnnotationSearchFilter(String text) {
        this.text = text;
    }

    @Override
    public boolean isValid(Annotation annotation) {
        // Nothing is trimmed or lower-cased here; the matcher gets the text exactly as it was
        // built.
        return AnnotationMatcher.matches(annotation, text);
    }
}
