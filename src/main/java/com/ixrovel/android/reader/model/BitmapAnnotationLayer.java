/*
 * Stores the highlight boxes of one page, keyed by highlight. load converts each highlight's
 * fractional rectangles from the engine into pixel boxes inside the page bounds, and add stores
 * boxes computed elsewhere. Lookups ignore the tile and return the same boxes for every tile.
 */
package com.ixrovel.android.reader.model;

import com.hw.cookie.ebookreader.engine.bitmap.BitmapBookReader;
import com.hw.cookie.ebookreader.model.Annotation;
import com.hw.cookie.ebookreader.model.DisplayRect;
import com.hw.cookie.ebookreader.model.Highlight;
import com.hw.cookie.ebookreader.model.PageTile;
import com.hw.jpaper.util.PRectangle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Highlight boxes of an engine that lays highlights out itself: it gives them as rectangles in
 * fractions of the page, turned here into boxes of a page of the given bounds.
 */
public final class BitmapAnnotationLayer implements AnnotationLayer {
    private final PRectangle pageBounds;
    /**
     * A later load or add for the same highlight replaces its boxes.
     */
    private final Map<Highlight, Collection<PRectangle>> boxes = new HashMap<>();

    public BitmapAnnotationLayer(PRectangle pageBounds) {
        this.pageBounds = pageBounds;
    }

    /** Reads the rectangles of the highlights among the annotations. */
    public void load(BitmapBookReader reader, List<Annotation> annotations) {
        for (Annotation annotation : annotations) {
            // Annotations that are not highlights are skipped and get no entry.
            if (annotation.isHighlight()) {
                List<PRectangle> highlightBoxes = new ArrayList<>();
                for (DisplayRect rect : reader.getHighlightRects((Highlight) annotation)) {
                    // Fractions are scaled by the page size, shifted by its origin and truncated:
                    // with bounds x 10, y 20, width 200, height 300 and a rect spanning 0.25 to
                    // 0.75 across and 0.5 to 0.75 down, the box is at 60,170 with size 100 by 75.
                    highlightBoxes.add(new PRectangle(pageBounds.x + (int) (rect.left * pageBounds.width),
                            pageBounds.y + (int) (rect.top * pageBounds.height),
                            (int) ((rect.right - rect.left) * pageBounds.width),
                            (int) ((rect.bottom - rect.top) * pageBounds.height)));
                }
                boxes.put((Highlight) annotation, highlightBoxes);
            }
        }
    }

    @Override
    public void add(Highlight highlight, Collection<PRectangle> highlightBoxes) {
        boxes.put(highlight, highlightBoxes);
    }

    @Override
    public Collection<PRectangle> getRects(Highlight highlight, PageTile tile) {
        // Returns null for a highlight that was never loaded or added.
        return boxes.get(highlight);
    }
}
