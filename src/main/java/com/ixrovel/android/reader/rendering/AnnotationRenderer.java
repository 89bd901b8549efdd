/*
 * Draws reader overlays on a page canvas: note icons for annotations, a bookmark corner icon, and
 * highlight shapes (textured highlight, selection box, underline, strikethrough, side bar). Note
 * icons are null until updateIconsForTheme loads the day or night set; before that iconFor returns
 * null and no note is placed. buildPlacements computes icon rectangles and drawAnnotations paints
 * them. drawHighlight picks a texture and inset for the style, then drawStyledRects joins nearly
 * touching lines and draws each rectangle, passing side marks to drawSideMark. The source,
 * destination and scratch rectangles are shared fields reused on every call.
 */
package com.ixrovel.android.reader.rendering;

import android.graphics.Color;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.content.res.AppCompatResources;

import com.hw.cookie.common.collections.ActionMap;
import com.hw.cookie.ebookreader.engine.BookReader;
import com.hw.cookie.ebookreader.model.Annotation;
import com.hw.cookie.ebookreader.model.Highlight;
import com.hw.cookie.ebookreader.model.HighlightStyle;
import com.hw.cookie.ebookreader.model.PageTile;
import com.hw.cookie.notebook.model.ContentType;
import com.hw.jpaper.util.PRectangle;
import com.ixrovel.android.library.util.CssPreferenceManager;
import com.ixrovel.android.reader.model.HighlightLayout;
import com.ixrovel.android.reader.presenters.ThemePresenter;
import com.ixrovel.android.utils.CanvasUtils;
import com.ixrovel.android.utils.DisplayUtils;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.library.helpers.AnnotationHelper;
import com.ixrovel.library.services.readerengines.ReaderSDK;
import com.ixrovel.bookmarks.Bookmark2;
import com.ixrovel.util.PageRectUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import logging.core.Logger;

public final class AnnotationRenderer {
    /**
     * Theme-dependent note icons set by updateIconsForTheme and null before it; the NotMine
     * variants are used for annotations that AnnotationHelper.isMine rejects.
     */
    private Drawable noteTextIcon;
    private Drawable noteSketchIcon;
    private Drawable noteLexiconIcon;
    private Drawable noteTextNotMineIcon;
    private Drawable noteSketchNotMineIcon;
    private Drawable noteLexiconNotMineIcon;
    private ThemePresenter presenter;

    private final Context context;
    /**
     * Loaded once in the constructor and drawn at the top right of a bookmarked page.
     */
    private final Drawable bookmarkRemoveIcon;

    /**
     * Decoded once; the lexicon texture is used for styles Highlight.isLexicon accepts and the
     * other texture for everything else.
     */
    private Bitmap highlightTexture;
    private Bitmap lexiconHighlightTexture;
    /**
     * Reused for every rectangle drawn instead of allocating new objects on each draw.
     */
    private Rect sourceRect;
    private Rect destRect;
    private PRectangle scratchRect;

    public AnnotationRenderer(Context context) {
        this.context = context;
        this.bookmarkRemoveIcon = AppCompatResources.getDrawable(context, R.drawable.ic_bookmark_remove);
        this.highlightTexture = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.texture_highlight);
        this.lexiconHighlightTexture = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.texture_highlight_lexique);
        this.sourceRect = new Rect();
        this.destRect = new Rect();
        this.scratchRect = new PRectangle();
    }

    /**
     * Paints the icons at the bounds buildPlacements computed, looking each icon up again and
     * skipping null drawables.
     */
    public final void drawAnnotations(Canvas canvas, List<Annotation> list, Bookmark2 bookmark2, PageTile pageTile) {
        for (PlacedAnnotation placedAnnotation : buildPlacements(list, bookmark2, pageTile)) {
            Annotation annotation = placedAnnotation.annotation;
            if (annotation.isHighlight()) {
                Drawable iconFor = iconFor(annotation);
                if (iconFor != null) {
                    iconFor.setBounds(placedAnnotation.bounds);
                    iconFor.draw(canvas);
                }
            } else {
                Drawable iconFor = iconFor(annotation);
                if (iconFor != null) {
                    iconFor.setBounds(placedAnnotation.bounds);
                    iconFor.draw(canvas);
                }
            }
        }
    }

    /**
     * Highlight notes get a rectangle at x 0 aligned with the top of their first rectangle on this
     * tile, while other notes stack down from y 0 with a 10% gap; with 40 px icons, three plain
     * notes get tops 0, 44 and 88. Annotations with no icon, empty highlight notes and highlights
     * with no rectangles on the tile get no placement.
     */
    public List<PlacedAnnotation> buildPlacements(List<Annotation> annotations, Bookmark2 bookmark, PageTile pageTile) {
        if (annotations.isEmpty()) {
            // The shared immutable empty list; callers must not add to it.
            return Collections.emptyList();
        }
        HighlightLayout layout = bookmark.highlightLayout;
        List<PlacedAnnotation> placements = new ArrayList<>();
        int top = 0;
        for (Annotation annotation : annotations) {
            Drawable iconFor = iconFor(annotation);
            if (iconFor != null) {
                if (annotation.isHighlight()) {
                    // Highlight notes are placed next to the first line of the highlight
                    if (annotation.getContentType() != ContentType.EMPTY) {
                        Collection<PRectangle> rects = null;
                        if (layout != null) {
                            rects = layout.getRects((Highlight) annotation, pageTile);
                        }
                        if (rects != null && !rects.isEmpty()) {
                            // Only the first rectangle the collection iterates is used to place
                            // the icon.
                            int y = rects.iterator().next().y;
                            placements.add(new PlacedAnnotation(annotation,
                                    new Rect(0, y, iconFor.getIntrinsicWidth() + 0, iconFor.getIntrinsicHeight() + y)));
                        }
                    }
                } else {
                    // Other notes are stacked from the top of the page
                    Rect rect = new Rect(0, top, iconFor.getIntrinsicWidth(), iconFor.getIntrinsicHeight() + top);
                    placements.add(new PlacedAnnotation(annotation, rect));
                    // Advances by 1.1 icon heights, truncated, so a 40 px icon moves the next one
                    // down to 44.
                    top = (int) (top + iconFor.getIntrinsicHeight() * 1.1);
                }
            }
        }
        return placements;
    }

    /**
     * Night mode is read from CssPreferenceManager only when a theme presenter is given; with a
     * null presenter the light icons load, and lineThickness and drawSideMark fall back to their
     * defaults. This must run before note icons can be drawn.
     */
    public final void updateIconsForTheme(ThemePresenter themePresenter) {
        boolean z;
        this.presenter = themePresenter;
        if (this.presenter == null) {
            z = false;
        } else {
            CssPreferenceManager.getInstance();
            z = CssPreferenceManager.isNightMode();
        }
        this.noteTextIcon = AppCompatResources.getDrawable(this.context, z ? R.drawable.reader_icon_note_text_dark : R.drawable.reader_icon_note_text_light);
        this.noteSketchIcon = AppCompatResources.getDrawable(this.context, z ? R.drawable.reader_icon_note_sketch_dark : R.drawable.reader_icon_note_sketch_light);
        this.noteLexiconIcon = AppCompatResources.getDrawable(this.context, z ? R.drawable.reader_icon_note_lexicon_dark : R.drawable.reader_icon_note_lexicon_light);
        this.noteTextNotMineIcon = AppCompatResources.getDrawable(this.context, z ? R.drawable.reader_icon_note_text_not_mine_dark : R.drawable.reader_icon_note_text_not_mine_light);
        this.noteSketchNotMineIcon = AppCompatResources.getDrawable(this.context, z ? R.drawable.reader_icon_note_sketch_not_mine_dark : R.drawable.reader_icon_note_sketch_not_mine_light);
        this.noteLexiconNotMineIcon = AppCompatResources.getDrawable(this.context, z ? R.drawable.reader_icon_note_lexicon_not_mine_dark : R.drawable.reader_icon_note_lexicon_not_mine_light);
    }

    /**
     * Picks an icon by content type and ownership; other content types, and icons not yet loaded,
     * yield null, which callers treat as nothing to draw.
     */
    private Drawable iconFor(Annotation annotation) {
        boolean a2 = AnnotationHelper.isMine(annotation);
        switch (annotation.getContentType()) {
            case TEXT:
                if (a2) {
                    return this.noteTextIcon;
                }
                return this.noteTextNotMineIcon;
            case SKETCH:
                if (a2) {
                    return this.noteSketchIcon;
                }
                return this.noteSketchNotMineIcon;
            case WORD:
                if (a2) {
                    return this.noteLexiconIcon;
                }
                return this.noteLexiconNotMineIcon;
            default:
                return null;
        }
    }

    /**
     * Sizes the icon to its intrinsic size and puts it flush with the right edge of bounds at y 0
     * of the canvas, not at bounds.top.
     */
    public final void drawBookmark(Canvas canvas, Rect bounds, boolean hasBookmark) {
        if (hasBookmark) {
            Drawable drawable = this.bookmarkRemoveIcon;
            drawable.setBounds(bounds.right - drawable.getIntrinsicWidth(), 0, bounds.right, drawable.getIntrinsicHeight());
            drawable.draw(canvas);
        }
    }

    /**
     * Negative style ids are logged and skipped. On double pages the rectangles for page - 1 are
     * drawn on the left half, then the canvas is shifted right by half its width for the
     * rectangles of page; save and restore undo that shift.
     */
    public final void drawHighlight(Canvas canvas, Highlight highlight, PageTile pageTile, HighlightStyle highlightStyle, int highlightColor, ActionMap<Integer, PRectangle> boundingRects, Paint paint, boolean nightMode, int page, boolean isDoublePage) {
        int styleId = highlightStyle.id;
        boolean recycleBitmap = false;
        if (styleId < 0) {
            Logger.warn("Ignoring highlight, style: " + highlightStyle);
            return;
        }
        // The paint belongs to the caller and is changed here; colour, filtering and colour filter
        // are set on each call so settings from a previous style do not carry over.
        paint.setColor(highlightColor);
        paint.setFilterBitmap(true);
        paint.setColorFilter(null);
        Bitmap texture;
        // Lexicon status is decided from the style alone, with no highlight passed.
        if (Highlight.isLexicon(null, highlightStyle)) {
            texture = this.lexiconHighlightTexture;
        } else {
            texture = this.highlightTexture;
        }
        int inset;
        Bitmap bitmap;
        if (highlightStyle == HighlightStyle.STYLE_HIGHLIGHT) {
            if (nightMode) {
                // Paint an opaque tinted copy of the texture on a white background
                int opaqueColor = 0xff000000 | highlightColor;
                bitmap = texture.copy(Bitmap.Config.ARGB_8888, true);
                Canvas bitmapCanvas = new Canvas(bitmap);
                Paint tintPaint = new Paint();
                tintPaint.setColor(opaqueColor);
                tintPaint.setColorFilter(new LightingColorFilter(opaqueColor, 0));
                bitmapCanvas.drawColor(Color.WHITE);
                bitmapCanvas.drawBitmap(texture, 0.0F, 0.0F, tintPaint);
                recycleBitmap = true;
            } else {
                // In day mode the shared texture is drawn directly and tinted through the paint's
                // colour filter, so it must not be recycled.
                paint.setColorFilter(new LightingColorFilter(highlightColor, 0));
                bitmap = texture;
            }
            // Example: a 40 px wide texture gives a 10 px inset, so each line rectangle grows by
            // 10 px on both sides.
            inset = bitmap.getWidth() / 4;
        } else {
            inset = 0;
            bitmap = texture;
            recycleBitmap = false;
        }
        canvas.save();
        if (isDoublePage) {
            drawStyledRects(canvas, highlightStyle, highlightColor, paint, inset, bitmap,
                    PageRectUtils.toTileRects(boundingRects.get(Integer.valueOf(page - 1)), pageTile.getTransformMode()), pageTile);
            canvas.translate(canvas.getWidth() / 2, 0.0F);
        }
        drawStyledRects(canvas, highlightStyle, highlightColor, paint, inset, bitmap,
                PageRectUtils.toTileRects(boundingRects.get(Integer.valueOf(page)), pageTile.getTransformMode()), pageTile);
        // Only the night-mode copy is recycled; recycling the shared texture would break every
        // later highlight draw.
        if (recycleBitmap) {
            bitmap.recycle();
        }
        canvas.restore();
    }

    /**
     * For selection and highlight each rectangle is copied, and if any later rectangle starts
     * within a seventh of its height of its bottom, the copy's height is changed to reach the
     * first such top. A rectangle of height 21 has tolerance 3, so a later top within 2 px above
     * or below its bottom makes the height shrink or grow to meet it. The caller's list is left
     * untouched.
     */
    private void drawStyledRects(Canvas canvas, HighlightStyle style, int color, Paint paint, int inset, Bitmap bitmap,
            List<PRectangle> list, PageTile pageTile) {
        List<PRectangle> rects = list;
        if (style == HighlightStyle.STYLE_SELECTION || style == HighlightStyle.STYLE_HIGHLIGHT) {
            // Stretch each line down to the next line when they almost touch, to avoid gaps
            rects = new ArrayList<>();
            for (int index = 0; index < list.size(); index++) {
                PRectangle rect = list.get(index);
                PRectangle merged = new PRectangle(rect.x, rect.y, rect.width, rect.height);
                int bottom = merged.getBottom();
                int tolerance = merged.height / 7;
                for (int next = index + 1; next < list.size(); next++) {
                    int nextTop = list.get(next).y;
                    if (Math.abs(nextTop - bottom) < tolerance) {
                        merged.height = nextTop - merged.y;
                        break;
                    }
                }
                rects.add(merged);
            }
        }
        // Side marks draw one bar over the whole span instead of one shape per rectangle, and use
        // the unmerged list.
        if (style == HighlightStyle.STYLE_SIDE_MARK) {
            drawSideMark(canvas, color, rects, paint, pageTile);
            return;
        }
        for (PRectangle rect : rects) {
            // x moves left by the inset and width grows by twice the inset, widening the rectangle
            // equally on both sides.
            this.scratchRect.setBounds(rect.x - inset, rect.y, rect.width + (inset << 1), rect.height);
            PRectangle r = this.scratchRect;
            int left = r.x;
            int top = r.y;
            switch (style) {
                case STYLE_UNDERLINE: {
                    int thickness = lineThickness(pageTile);
                    // Centred on the rectangle's last pixel row: height 20 at y 0 with thickness 3
                    // gives a bar from 18 to 21.
                    int lineTop = r.y + r.height - 1 - thickness / 2;
                    canvas.drawRect(left, lineTop, r.getRight(), lineTop + thickness, paint);
                    break;
                }
                case STYLE_STRIKETHROUGH: {
                    int thickness = lineThickness(pageTile);
                    // Centred vertically: height 20 and thickness 3 give a bar from y + 8 to y +
                    // 11.
                    int lineTop = r.y + (r.height - thickness) / 2;
                    canvas.drawRect(left, lineTop, r.getRight(), lineTop + thickness, paint);
                    break;
                }
                case STYLE_SELECTION:
                    canvas.drawRect(left, top, r.getRight(), r.getBottom(), paint);
                    break;
                case STYLE_HIGHLIGHT: {
                    // A texture wider than the rectangle is squeezed whole into it; otherwise only
                    // a one-pixel middle column is stretched, so the edges keep their shape.
                    if (bitmap.getWidth() > r.width) {
                        this.sourceRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
                        this.destRect.set(left, top, r.width + left, r.height + top);
                        CanvasUtils.drawBitmap(canvas, bitmap, this.sourceRect, this.destRect, paint);
                    } else {
                        // Draw the texture in three parts: left edge, stretched middle column, right edge
                        int leftCap = bitmap.getWidth() / 2;
                        // Example with a 41 px texture: leftCap and rightCap are both 20, so
                        // source columns 0-19 and 21-40 fill 20 px at each end and column 20 is
                        // stretched across the rest.
                        int rightCap = bitmap.getWidth() - leftCap - 1;
                        this.sourceRect.set(0, 0, leftCap, bitmap.getHeight());
                        int middleLeft = left + leftCap;
                        this.destRect.set(left, top, middleLeft, r.height + top);
                        CanvasUtils.drawBitmap(canvas, bitmap, this.sourceRect, this.destRect, paint);
                        int middleEnd = leftCap + 1;
                        this.sourceRect.set(leftCap, 0, middleEnd, bitmap.getHeight());
                        this.destRect.set(middleLeft, top, r.width + left - rightCap, r.height + top);
                        CanvasUtils.drawBitmap(canvas, bitmap, this.sourceRect, this.destRect, paint);
                        this.sourceRect.set(middleEnd, 0, bitmap.getWidth(), bitmap.getHeight());
                        this.destRect.set(r.width + left - rightCap, top, left + r.width, r.height + top);
                        CanvasUtils.drawBitmap(canvas, bitmap, this.sourceRect, this.destRect, paint);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Draws one vertical bar from the highest top to the lowest bottom; for an empty list top
     * stays above bottom and nothing is drawn.
     */
    private void drawSideMark(Canvas canvas, int color, Collection<PRectangle> rects, Paint paint, PageTile pageTile) {
        int top = Integer.MAX_VALUE;
        int bottom = Integer.MIN_VALUE;
        for (PRectangle rect : rects) {
            top = Math.min(rect.y, top);
            bottom = Math.max(rect.getBottom(), bottom);
        }
        if (top >= bottom) {
            return;
        }
        // The scale is whichever tile-to-page ratio differs more from 1, with ties going to the
        // vertical one: ratios 0.5 and 0.9 pick 0.5. The 8 dp stroke is multiplied by it.
        float scaleX = (float) pageTile.width / pageTile.getPageWidth();
        float scaleY = (float) pageTile.height / pageTile.getPageHeight();
        float scale = !(Math.abs(1.0F - scaleX) > Math.abs(1.0F - scaleY)) ? scaleY : scaleX;
        paint.setColor(color);
        float strokeWidth = DisplayUtils.dpToPx(8) * scale;
        paint.setStrokeWidth(strokeWidth);
        // The bar sits two stroke widths left of the theme margin, clamped at 0; with no theme
        // presenter the margin is 0, so x is 0.
        float x = Math.max(0.0F, DisplayUtils.dpToPx(this.presenter == null ? 0 : this.presenter.getThemeBuilder().getMargin()) - strokeWidth * 2.0F);
        canvas.drawLine(x, top, x, bottom, paint);
    }

    /**
     * Fixed layout, or no presenter: 1 dp times tile height divided by page height, in integer
     * arithmetic. Reflowable: font size times 1 dp divided by 5 for RMSDK and by 50 otherwise. One
     * is added, so non-negative inputs give at least 1; at 2 px per dp, font 20 on RMSDK gives 20
     * * 2 / 5 + 1 = 9.
     */
    private int lineThickness(PageTile pageTile) {
        int thickness;
        if (this.presenter == null || this.presenter.getPresenter().isFixedLayout()) {
            thickness = DisplayUtils.dpToPx(1) * pageTile.height / pageTile.getPageHeight();
        } else {
            BookReader reader = this.presenter.getBookReader();
            int divisor = reader.getReaderSdk() == ReaderSDK.RMSDK ? 5 : 50;
            int onePixel = DisplayUtils.dpToPx(1);
            thickness = reader.getFontSize() * onePixel / divisor;
        }
        return thickness + 1;
    }

    /**
     * Annotation with the bounds of its icon.
     */
    public static final class PlacedAnnotation {
        public final Annotation annotation;
        /**
         * Icon rectangle in tile coordinates at the icon's intrinsic size, as built by
         * buildPlacements.
         */
        public final Rect bounds;

        private PlacedAnnotation(Annotation annotation, Rect bounds) {
            this.annotation = annotation;
            this.bounds = bounds;
        }
    }

}
