/*
 * Coordinates text selection and highlights in the reader. It keeps a color for each highlight
 * style, passes touch and edit events to a SelectionEditorStrategy built by the subclass, and
 * drives a SelectionView that shows selections and popups. Finding a highlight's boxes and drawing
 * it are left to subclasses; boxes are found in tasks and then handed to the host or UI thread for
 * display. Saving, deleting and note creation go through the AnnotationPresenter, and the host
 * ReaderPresenter refreshes pages afterwards. setSelectionView must be called before methods that
 * use selectionView without a null check, such as deleteHighlight, saveHighlight and
 * showHighlightBoxes.
 */
package com.ixrovel.android.reader.presenters;

import android.support.v4.content.ContextCompat;
import android.util.SparseIntArray;

import com.hw.cookie.common.collections.ActionMap;
import com.hw.cookie.document.model.Permissions;
import com.hw.cookie.ebookreader.model.Annotation;
import com.hw.cookie.ebookreader.model.Highlight;
import com.hw.cookie.ebookreader.model.HighlightStyle;
import com.hw.cookie.ebookreader.model.PageTile;
import com.hw.cookie.ebookreader.model.SearchResult;
import com.hw.cookie.notebook.model.ContentType;
import com.hw.jpaper.util.PRectangle;
import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.android.reader.model.TouchInfo;
import com.ixrovel.android.reader.views.TouchDispatcher;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.bookmarks.Bookmark2;
import com.ixrovel.util.LocaleUtils;
import logging.core.Logger;

import java.util.ArrayList;
import java.util.List;

public abstract class HighlightPresenter extends BasePresenter {
    /**
     * Built once, in the constructor, through the abstract createSelectionState; a subclass
     * override therefore runs before that subclass's own field initializers.
     */
    public final SelectionEditorStrategy selectionState;
    /**
     * Cached result of the COPY permission check; refreshCopyPermission updates it and
     * postCopyText checks it.
     */
    public boolean copyAllowed;
    /**
     * Style given to new selections when no highlight is current; its id is the key into
     * styleColors for the default color.
     */
    public HighlightStyle highlightStyle = HighlightStyle.STYLE_HIGHLIGHT;
    /**
     * This class only checks whether the list is empty: a HighlightNotifyTask is queued on a
     * STYLE_HIGHLIGHT color change only while at least one listener is registered.
     */
    public List<PositionListener> listeners;
    protected final AnnotationPresenter annotationController;
    protected PageTile selectionOffset = new PageTile(0, 0);
    /**
     * Maps a HighlightStyle id to its current color; filled from resources for five styles and
     * overwritten by setStyleColor.
     */
    protected SparseIntArray styleColors;
    /**
     * Set on the UI thread by showSelection, and only when a view is attached at that moment.
     */
    Highlight selectedHighlight;
    /**
     * Null until setSelectionView is called; some methods check for null first, others expect it
     * to be set.
     */
    protected SelectionView selectionView;

    public HighlightPresenter(ReaderPresenter host, AnnotationPresenter annotationController2) {
        super(host);
        this.annotationController = annotationController2;
        this.listeners = new ArrayList<>();
        // Default colors are read from application resources, so the application instance must
        // exist before any presenter is built.
        BookariApplication context = BookariApplication.getInstance();
        this.styleColors = new SparseIntArray();
        this.styleColors.put(HighlightStyle.STYLE_SELECTION.id, ContextCompat.getColor(context, R.color.selectionBgColor));
        this.styleColors.put(HighlightStyle.STYLE_HIGHLIGHT.id, ContextCompat.getColor(context, R.color.defaultHighlightColor));
        this.styleColors.put(HighlightStyle.STYLE_UNDERLINE.id, ContextCompat.getColor(context, R.color.defaultUnderlineColor));
        this.styleColors.put(HighlightStyle.STYLE_SIDE_MARK.id, ContextCompat.getColor(context, R.color.defaultSideMarkColor));
        this.styleColors.put(HighlightStyle.STYLE_STRIKETHROUGH.id, ContextCompat.getColor(context, R.color.defaultStrikethroughColor));
        // Built last, so the color table is already filled if createSelectionState reads it.
        this.selectionState = createSelectionState();
    }

    public abstract SelectionEditorStrategy createSelectionState();

    public final SelectionView getSelectionView() {
        return this.selectionView;
    }

    public SelectionEditorStrategy getSelectionState() {
        return this.selectionState;
    }

    public final void setSelectionView(SelectionView selectionView2) {
        this.selectionView = selectionView2;
        // Also registers the view as the strategy's highlight listener, so the strategy reports to
        // the same view this presenter drives.
        this.selectionState.setHighlightListener(selectionView2);
    }

    /**
     * Zero-based: a book with 10 pages gives 9, and an empty book gives -1.
     */
    public final int getLastPageIndex() {
        return this.presenter.getPageCount() - 1;
    }

    /**
     * Side-zone selection: the page view shows zoom zones (the zoomable page view) and touches
     * carry zone coordinates.
     */
    public final boolean isSideZoneMode() {
        return getReaderView().getPageView().isSideZoneEnabled();
    }

    /** True when the book's script runs right to left (its pages and lines then start on the right). */
    public final boolean isRightToLeft() {
        // Only the book's language decides direction, not the device locale; ensureLanguage
        // supplies the language code the Locale is built from.
        return android.text.TextUtils.getLayoutDirectionFromLocale(new java.util.Locale(LocaleUtils.ensureLanguage(getBookInfos())))
                == android.view.View.LAYOUT_DIRECTION_RTL;
    }

    void refreshCopyPermission() {
        // Called again after a copy consumes the permission, so copyAllowed follows the
        // permission's current state.
        this.copyAllowed = getBookReader().hasPermission(Permissions.Type.COPY);
    }

    /**
     * Makes the highlight current at once, then finds its boxes in a task. If no boxes are found
     * it only logs, and the highlight stays current with no popup. Otherwise the host refreshes
     * the highlight and opens the popup anchored on those boxes.
     */
    protected final void showHighlightPopup(final Highlight highlight) {
        Logger.debug("MRA-751 >>> initHighlightPopup-currentHighlight: " + highlight);
        this.selectionState.setCurrentHighlight(highlight);
        startTask("InitHighlightPopupTask", new Runnable() {
            public final void run() {
                Logger.debug("MRA-751 >>> initHighlightPopup-in task");
                final ActionMap boxes = HighlightPresenter.this.findBoxes(highlight);
                if (boxes == null) {
                    Logger.info("Failed to find boxes for " + highlight);
                    return;
                }
                // The page set comes from the box map's keys, the pages the boxes fall on; this
                // runs before refreshHighlight, which logs and uses startPage and endPage.
                highlight.setPages(boxes.keySet());
                HighlightPresenter.this.runOnHost(new Runnable() {
                    public final void run() {
                        Logger.debug("MRA-751 >>> initHighlightPopup-in post, startPageIndex: " + highlight.startPage + ", end: " + highlight.endPage);
                        HighlightPresenter.this.presenter.refreshHighlight(highlight);
                        HighlightPresenter.this.selectionView.showSelectionPopupFor(highlight, boxes);
                    }
                });
            }
        });
    }

    public final void applyHighlightStyle(Highlight highlight) {
        this.highlightStyle = highlight.getStyle();
        setStyleColor(highlight.getColor(), this.highlightStyle);
    }

    /**
     * Ends any edit and closes the shown selection first. Clicking the highlight that is already
     * current stops there, so its popup is not opened again. Otherwise the popup opens, the
     * clicked highlight's style and color become the defaults, and the strategy is reset.
     */
    public final void onHighlightClicked(Highlight highlight, TouchInfo info) {
        Logger.debug("MRA-751 >>> initHighlightPopup-onHighlightClicked, highlight: " + highlight);
        Logger.debug("MRA-751 >>> initHighlightPopup-onHighlightClicked, currentSelection: " + this.selectionState.getCurrentHighlight());
        this.selectionState.onEditEnded();
        this.selectionView.onSelectionCancelled();
        // Runs before the identity check, so the strategy and host learn that the touch ended even
        // when the click changes nothing else.
        onTouchUp(info);
        if (highlight == this.selectionState.getCurrentHighlight()) {
            Logger.debug("MRA-751 >>> initHighlightPopup - highlight == currentSelection");
            return;
        }
        showHighlightPopup(highlight);
        applyHighlightStyle(highlight);
        this.selectionState.reset();
    }

    public void editHighlight(Highlight model, HighlightPosition position, TouchInfo touchInfo) {
        // Moves the chosen end handle through the strategy, then tells the host the selection was
        // edited.
        this.selectionState.editHighlight(model, position, touchInfo);
        this.presenter.onSelectionEdited();
    }

    public final void onTouchDown(TouchInfo touchInfo) {
        this.selectionState.onTouchDown(touchInfo);
        this.presenter.onSelectionTouchDown();
    }

    public final void onTouchUp(TouchInfo touchInfo) {
        this.selectionState.onTouchUp(touchInfo);
        this.presenter.onSelectionTouchUp();
    }

    protected final PageTile getSelectionRect() {
        // Uses the attached view's bounds and falls back to the host's bounds when no view is set.
        if (this.selectionView != null) {
            return this.selectionView.getSelectionBounds();
        }
        return this.presenter.getSelectionBounds();
    }

    public abstract ActionMap<Integer, PRectangle> findBoxes(Highlight highlight);

    /**
     * Builds a new tile with the same size and edges, so the copy can be changed without touching
     * the source tile.
     */
    protected static PageTile clonePageTile(PageTile pageTile) {
        return new PageTile(pageTile.width, pageTile.height, pageTile.left, pageTile.top, pageTile.right, pageTile.bottom);
    }

    /**
     * The current highlight's own color comes first; without one, the table color for
     * highlightStyle is used.
     */
    public final int getCurrentColor() {
        Highlight currentHighlight = this.selectionState.getCurrentHighlight();
        if (currentHighlight != null) {
            return currentHighlight.getColor();
        }
        return getDefaultColor();
    }

    protected final int getDefaultColor() {
        // SparseIntArray.get returns 0 when the style id has no entry.
        return this.styleColors.get(this.highlightStyle.id);
    }

    public final HighlightStyle getCurrentStyle() {
        Highlight currentHighlight = this.selectionState.getCurrentHighlight();
        if (currentHighlight != null) {
            return currentHighlight.getStyle();
        }
        return this.highlightStyle;
    }

    /**
     * Changes the current highlight's color in place and also stores the color as the default for
     * the current style, so the next new selection in that style uses it. For STYLE_HIGHLIGHT this
     * can also notify listeners through setStyleColor.
     */
    public final void setCurrentColor(int color) {
        Highlight currentHighlight = this.selectionState.getCurrentHighlight();
        if (currentHighlight != null) {
            currentHighlight.color = color;
        }
        setStyleColor(color, getCurrentStyle());
    }

    public void setStyleColor(int color, HighlightStyle style) {
        this.styleColors.put(style.id, color);
        // Only the plain highlight style notifies, and only when someone is listening.
        if (style == HighlightStyle.STYLE_HIGHLIGHT && !this.listeners.isEmpty()) {
            this.presenter.execute(new HighlightNotifyTask(this, color));
        }
    }

    /**
     * Does nothing when the style is unchanged. Otherwise the new style becomes the default and
     * the model takes that style's stored color, dropping any color it had. For example, switching
     * a highlight to STYLE_UNDERLINE gives it the underline color from the table.
     */
    public final void setHighlightStyle(Highlight model, HighlightStyle newStyle) {
        HighlightStyle oldStyle = model.getStyle();
        if (oldStyle != newStyle) {
            // Must be set before getDefaultColor, which reads the color for this.highlightStyle;
            // in the other order the model would get the old style's color.
            this.highlightStyle = newStyle;
            model.color = getDefaultColor();
            model.highlightStyle = newStyle;
            refreshHighlightView(model);
        }
    }

    /**
     * Finds boxes again in a task and redraws with the highlight's own color and style, with
     * updateColor false; nothing is drawn when no boxes are found.
     */
    public void refreshHighlightView(final Highlight highlight) {
        startTask("RefreshHighlightViewForTask", new Runnable() {
            public final void run() {
                ActionMap<Integer, PRectangle> boxes = HighlightPresenter.this.findBoxes(highlight);
                if (boxes != null) {
                    HighlightPresenter.this.showSelection(highlight, boxes, highlight.getColor(), highlight.getStyle(), false);
                }
            }
        });
    }

    /**
     * Always clears the current highlight. If the item is current and has a null id, it is only
     * dismissed from the view. In every other case it is deleted through the annotation controller
     * and page number colors are reapplied. Pages are invalidated only when the deleted item was
     * not the current one.
     */
    public final void deleteHighlight(Highlight item) {
        Highlight currentItem = this.selectionState.getCurrentHighlight();
        boolean deletePopup = item == currentItem;
        this.selectionState.clearCurrentHighlight();
        if (!deletePopup || item.id != null) {
            this.annotationController.deleteAnnotation(item);
            getReaderView().applyPageNumberColors();
            if (!deletePopup) {
                this.presenter.invalidatePages();
            }
            Logger.info("Make the page models dirty if needed...");
            this.selectionView.onSelectionCancelled();
            getTouchState();
            return;
        }
        this.selectionView.onSelectionCancelled();
        getTouchState();
    }

    public final TouchDispatcher.State getTouchState() {
        // Disabled when no view is attached.
        if (this.selectionView != null) {
            return this.selectionView.getTouchState();
        }
        return TouchDispatcher.State.Disabled;
    }

    public final boolean isSelectionActive() {
        // False while no view is attached.
        return this.selectionView != null && this.selectionView.isSelectionVisible();
    }

    public final void drawHighlight(Bookmark2 bookmark, Highlight highlight) {
        drawHighlight(bookmark, highlight, false);
    }

    public abstract double getPercentage(String str);

    public abstract void drawHighlight(Bookmark2 bookmark, Highlight highlight, boolean z);

    public abstract boolean isStyleSupported(int i);

    public abstract boolean isTextSelectable();

    /**
     * Acts only when the strategy reports a pending edit for this highlight. A highlight still in
     * STYLE_SELECTION is deleted as an annotation rather than saved. Any other style is drawn and
     * stored in a task while the host refreshes it. The view's selection is closed in both cases.
     */
    public final void saveHighlight(final Highlight highlight) {
        if (this.selectionState.consumeEditPending(highlight)) {
            this.selectionState.clearCurrentHighlight();
            if (highlight.getStyle() == HighlightStyle.STYLE_SELECTION) {
                this.annotationController.deleteAnnotation(highlight);
            } else {
                startTask("SaveHighlightTask", new Runnable() {
                    public final void run() {
                        HighlightPresenter.this.persistHighlight(highlight);
                    }
                });
                this.presenter.refreshHighlight(highlight);
            }
            this.selectionView.onSelectionCancelled();
        }
    }

    /**
     * Draws the highlight on each page bookmark the host returns for it, directly when it is
     * displayed and through the cached path otherwise. It then writes the annotation.
     */
    public final void persistHighlight(Highlight highlight) {
        for (Bookmark2 b2 : this.presenter.getPagesFor(highlight)) {
            if (highlight.isDisplayed()) {
                drawHighlight(b2, highlight, false);
            } else {
                drawCachedHighlight(b2, highlight);
            }
        }
        this.annotationController.updateAnnotation(highlight);
    }

    public final void postDismiss() {
        cancelSelection();
    }

    /**
     * Posts to the UI thread and checks for a view there, so callers on any thread reach the view
     * only through the UI thread.
     */
    final void cancelSelection() {
        runOnUi(new Runnable() {
            public final void run() {
                if (HighlightPresenter.this.selectionView != null) {
                    HighlightPresenter.this.selectionView.onSelectionCancelled();
                    HighlightPresenter.this.selectionView.getTouchState();
                }
            }
        });
    }

    public final void postShare(Highlight highlight) {
        // The selection is closed before sharing starts.
        cancelSelection();
        getReaderView().shareAnnotation(highlight);
    }

    public final void postEditNote(Highlight highlight) {
        cancelSelection();
        getReaderView().showNoteDialog(highlight);
    }

    /**
     * When copying is allowed, the text goes to the clipboard right away while a task consumes the
     * permission and checks it again. When copying is not allowed, only the selection is closed.
     */
    public final void postCopyText(final Highlight highlight) {
        cancelSelection();
        if (this.copyAllowed) {
            startTask("CopyTextTask", new Runnable() {
                public final void run() {
                    HighlightPresenter.this.getBookReader().consumePermission(Permissions.Type.COPY);
                    HighlightPresenter.this.refreshCopyPermission();
                }
            });
            getReaderView().copyToClipboard(highlight.text);
        }
    }

    /**
     * Jumps to the highlight through the search controller: on the UI thread it hides the
     * highlight panel, activates search, and selects a SearchResult built from the highlight's
     * text and its start and end locations.
     */
    public final void postGotoHighlight(final Highlight highlight) {
        getReaderView().runOnUi(new Runnable() {
            public final void run() {
                HighlightPresenter.this.getReaderView().hideHighlightPanel();
                HighlightPresenter.this.presenter.getSearchController().setActive(true);
                SearchResult result = new SearchResult(highlight.text, 0, highlight.location, highlight.endLocation);
                HighlightPresenter.this.presenter.getSearchController().select(result);
            }
        });
    }

    /**
     * Stops the current selection edit, gives a highlight whose content type is EMPTY the book
     * title, switches it to the new content type and opens the annotation editor. The listener
     * decides what happens next. An update restores the earlier content type and then saves. An
     * add turns a plain selection into a side mark before saving. A remove drops the item from the
     * reader settings.
     */
    public final void createHighlight(final Highlight highlight, ContentType newContentType) {
        this.selectionState.setCancelled(true);
        final ContentType previousContentType = highlight.getContentType();
        if (highlight.getContentType() == ContentType.EMPTY) {
            highlight.setTitle(getBookInfos().getTitle());
        }
        highlight.contentType = newContentType;
        getTouchState();
        this.annotationController.view.displayAnnotationWithListener(highlight, new AnnotationPresenter.AnnotationListener() {
            @Override
            public final void onAnnotationUpdated(Annotation item) {
                Logger.debug("OnCancel...");
                Highlight highlight = (Highlight) item;
                // Restores the content type captured before newContentType was applied, so the
                // update keeps the type the highlight had before.
                highlight.contentType = previousContentType;
                HighlightPresenter.this.persistHighlight(highlight);
                HighlightPresenter.this.presenter.refreshHighlight(highlight);
            }

            @Override
            public final void onAnnotationAdded(Annotation item) {
                HighlightPresenter.this.selectionState.clearIfCurrent(item);
                Highlight highlight = (Highlight) item;
                HighlightStyle style = HighlightStyle.STYLE_SIDE_MARK;
                // A highlight still in the selection style is saved as STYLE_SIDE_MARK with that
                // style's color from the table; highlights in other styles keep their own style
                // and color.
                if (highlight.getStyle() == HighlightStyle.STYLE_SELECTION) {
                    highlight.highlightStyle = style;
                    highlight.color = HighlightPresenter.this.styleColors.get(style.id);
                }
                HighlightPresenter.this.persistHighlight(highlight);
                HighlightPresenter.this.presenter.refreshHighlight(highlight);
            }

            @Override
            public final void onAnnotationRemoved(Annotation item) {
                HighlightPresenter.this.getReaderSettings().remove(item);
            }
        });
    }

    public abstract void drawCachedHighlight(Bookmark2 bookmark, Highlight highlight);

    /**
     * Finds boxes on the calling thread. If none are found it only logs. Otherwise, on the host,
     * it turns off the selection handles and shows the boxes in the given color and style;
     * SearchPresenter uses this to underline a search result.
     */
    public final void showHighlightBoxes(final Highlight highlight, final int color, final HighlightStyle style) {
        final ActionMap<Integer, PRectangle> boxes = findBoxes(highlight);
        if (boxes == null) {
            Logger.info("Failed to find boxes for " + highlight);
        } else {
            runOnHost(new Runnable() {
                public final void run() {
                    HighlightPresenter.this.selectionView.setHandlesActive(false);
                    HighlightPresenter.this.showSelection(highlight, boxes, color, style, false);
                }
            });
        }
    }

    /**
     * Posts to the UI thread. If no view is attached by then, nothing is shown and
     * selectedHighlight is not changed.
     */
    public final void showSelection(final Highlight highlight, final ActionMap<Integer, PRectangle> boxes, final int color, final HighlightStyle style, final boolean updateColor) {
        runOnUi(new Runnable() {
            public final void run() {
                if (HighlightPresenter.this.selectionView != null) {
                    HighlightPresenter.this.selectedHighlight = highlight;
                    HighlightPresenter.this.selectionView.onSelectionUpdated(highlight, boxes, color, style, updateColor);
                }
            }
        });
    }

    public final void cancelPopup() {
        cancelSelection();
    }

    /**
     * Which end of a highlight an edit moves; it is passed on to the strategy by editHighlight.
     */
    public enum HighlightPosition {
        Beginning,
        End
    }

    public interface PositionListener {
        void onPositionChanged(int i);
    }

    /**
     * Display side of a selection: it gets updates, cancels and popups from this presenter and
     * reports visibility, bounds and touch state back.
     */
    public interface SelectionView {
        boolean isSelectionVisible();

        TouchDispatcher.State getTouchState();

        PageTile getSelectionBounds();

        void onSelectionCancelled();

        void onSelectionStarted();

        void onSelectionUpdated(Highlight highlight, ActionMap<Integer, PRectangle> actionMap, int i, HighlightStyle highlightStyle, boolean z);

        void setHandlesActive(boolean z);

        void showSelectionPopupFor(Highlight highlight, ActionMap<Integer, PRectangle> actionMap);
    }
}
