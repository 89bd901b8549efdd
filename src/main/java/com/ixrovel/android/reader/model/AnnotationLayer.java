package com.ixrovel.android.reader.model;

import com.hw.cookie.ebookreader.model.Highlight;
import com.hw.jpaper.util.PRectangle;

import java.util.Collection;

/**
 * The boxes of the highlights of a rendered page (the page's highlight layout), built when the
 * page's annotations are laid on it.
 */
public interface AnnotationLayer extends HighlightLayout {

    /** Keeps the boxes of a highlight on the page. */
    void add(Highlight highlight, Collection<PRectangle> boxes);
}
