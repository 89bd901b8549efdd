/*
 * Paints one page's annotations onto a canvas in three passes. First, each highlight's boxes for
 * the tile are wrapped in a one-page map and handed to the renderer. Then the renderer draws every
 * annotation's marks, and finally the bookmark corner over the whole canvas. One Paint is reused
 * for all highlights. Night mode is read from the theme presenter on every draw, so a theme change
 * shows on the next draw.
 */
package com.ixrovel.android.reader.rendering;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.hw.cookie.common.collections.ActionMap;
import com.hw.cookie.common.collections.MultiValueMapFactory;
import com.hw.cookie.ebookreader.model.Annotation;
import com.hw.cookie.ebookreader.model.Highlight;
import com.hw.cookie.ebookreader.model.PageTile;
import com.hw.jpaper.util.PRectangle;
import com.ixrovel.android.reader.presenters.ThemePresenter;
import com.ixrovel.android.reader.presenters.async.BitmapHighlightPresenter;
import com.ixrovel.bookmarks.Bookmark2;

import java.util.Collection;
import java.util.List;

/**
 * Draws the annotations of a rendered page over its bitmap: the highlights (boxes from the page's
 * highlight layout), the note icons and the bookmark corner.
 */
public final class AnnotationDrawer {
    private final Bookmark2 page;
    private final AnnotationRenderer renderer;
    private final BitmapHighlightPresenter highlights;
    private final Paint paint = new Paint();

    public AnnotationDrawer(Bookmark2 page, AnnotationRenderer renderer, BitmapHighlightPresenter highlights,
                            ThemePresenter.ThemeStyle style) {
        this.page = page;
        this.renderer = renderer;
        this.highlights = highlights;
    }

    /** Draws the page's own annotations on its whole tile. */
    public void draw(Canvas canvas) {
        draw(canvas, page.pageTile, page.getAnnotations());
    }

    public void draw(Canvas canvas, PageTile tile, List<Annotation> annotations) {
        boolean nightMode = highlights.getPresenter().getThemePresenter().isNightMode();
        for (Annotation annotation : annotations) {
            // Non-highlights skip this pass, but every annotation, highlights included, still
            // reaches drawAnnotations below.
            if (!annotation.isHighlight()) {
                continue;
            }
            Highlight highlight = (Highlight) annotation;
            Collection<PRectangle> boxes = page.highlightLayout.getRects(highlight, tile);
            // A highlight with no boxes on this tile is skipped, so highlights of other tiles cost
            // no draw call.
            if (boxes == null || boxes.isEmpty()) {
                continue;
            }
            ActionMap<Integer, PRectangle> byPage = MultiValueMapFactory.create();
            // All boxes go under the page's own index, since this page's layout produced them.
            byPage.putAll(page.index, boxes);
            // A highlight without its own color is drawn in the presenter's current color.
            int color = highlight.getColor() != null ? highlight.getColor() : highlights.getCurrentColor();
            renderer.drawHighlight(canvas, highlight, tile, highlight.getStyle(), color, byPage, paint, nightMode, page.index, false);
        }
        renderer.drawAnnotations(canvas, annotations, page, tile);
        // The bookmark rectangle spans the whole canvas, not the tile.
        renderer.drawBookmark(canvas, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), page.isBookmarked());
    }
}
