/*
 * Stores the boxes of each highlight in a HashMap keyed by the highlight. add replaces any earlier
 * boxes for an equal highlight. getRects returns the stored collection itself, or null for a
 * highlight that was never added.
 */
package com.ixrovel.android.reader.model;

import com.hw.cookie.ebookreader.model.Highlight;
import com.hw.cookie.ebookreader.model.PageTile;
import com.hw.jpaper.util.PRectangle;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/** Highlight boxes read from the engine for one page, in page coordinates. */
public final class HighlightAnnotationLayer implements AnnotationLayer {
    private final Map<Highlight, Collection<PRectangle>> boxes = new HashMap<>();

    @Override
    public void add(Highlight highlight, Collection<PRectangle> highlightBoxes) {
        boxes.put(highlight, highlightBoxes);
    }

    @Override
    public Collection<PRectangle> getRects(Highlight highlight, PageTile tile) {
        return boxes.get(highlight);
    }
}
