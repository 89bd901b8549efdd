/*
 * Base of the engines that draw pages as bitmaps. open wraps the subclass's openDocument to track
 * the opened path, and closeDocument clears that path along with the page-area cache, so an
 * override of closeDocument must call super. The style, font size and reflow setters write into
 * one public DisplayOptions object, which subclasses read when rendering. The abstract methods are
 * the rendering, text and hit-testing operations each engine supplies, and the helpers convert
 * tile coordinates to page coordinates.
 */
package com.hw.cookie.ebookreader.engine.bitmap;

import android.graphics.Bitmap;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.hw.cookie.ebookreader.engine.BookReader;
import com.hw.cookie.ebookreader.model.BookInfos;
import com.hw.cookie.ebookreader.model.DisplayElement;
import com.hw.cookie.ebookreader.model.DisplayRect;
import com.hw.cookie.ebookreader.model.Highlight;
import com.hw.cookie.ebookreader.model.LinkInfo;
import com.hw.cookie.ebookreader.model.Margins;
import com.hw.cookie.ebookreader.model.NavigationItem;
import com.hw.cookie.ebookreader.model.PageTile;
import com.hw.cookie.ebookreader.model.RenderMode;
import com.hw.cookie.ebookreader.model.SearchResult;
import com.hw.cookie.ebookreader.model.displayoptions.DisplayOptions;
import com.hw.jpaper.util.PPoint;
import com.hw.jpaper.util.PRectangle;

import java.util.ArrayList;
import java.util.List;

/**
 * A reader engine that renders its pages to bitmaps (a fixed or reflowed layout drawn by the
 * engine itself). Keeps what every such engine shares: the opened path, the display options, the
 * style and the page areas.
 */
public abstract class BitmapBookReader implements BookReader {

    /** The path of the open book, null when none is open. */
    protected String openedPath;
    /** The area of each page, filled as pages are laid out. */
    protected PRectangle[] pageAreaCache;
    public DisplayOptions displayOptions = new DisplayOptions();
    private Margins margins;
    private String stylesheet;
    private boolean spreadMode;

    /** Opens the book at that path and remembers it. */
    @Override
    public final OpenMode open(@NonNull String documentPath, OpenMode openMode) {
        OpenMode result = openDocument(documentPath, openMode);
        // A CLOSED result clears the path even if a book was open before, so createBookInfos would
        // then record a null file path.
        openedPath = result == OpenMode.CLOSED ? null : documentPath;
        return result;
    }

    protected abstract OpenMode openDocument(@NonNull String documentPath, OpenMode openMode);

    @Override
    public void closeDocument() {
        openedPath = null;
        pageAreaCache = null;
    }

    @Override
    public void setFontSizeAndScale(int fontSize, int fontScale) {
        // Only the font size is stored here; fontScale is not used by this base.
        displayOptions.fontSize = fontSize;
    }

    /** @return true when the margins or the stylesheet changed */
    @Override
    public boolean applyStyle(Margins margins, String stylesheet) {
        // The change is computed against the previous values before they are overwritten, and null
        // equals null, so applying the same style twice returns false the second time.
        boolean changed = !equal(this.margins, margins) || !equal(this.stylesheet, stylesheet);
        this.margins = margins;
        this.stylesheet = stylesheet;
        displayOptions.style = stylesheet;
        return changed;
    }

    protected Margins getPageMargins() {
        return margins;
    }

    /** Engines without a table of the given type give an empty list. */
    @Override
    public List<NavigationItem> getNavigationTable(NavigationTableType type) {
        return new ArrayList<>();
    }

    @Override
    public void setReflow(boolean reflow) {
        displayOptions.reflow = reflow;
    }

    /** True when two pages are shown side by side. */
    public final boolean isSpreadMode() {
        return spreadMode;
    }

    public final void setSpreadMode(boolean spreadMode) {
        this.spreadMode = spreadMode;
    }

    /** The engine is not thread safe: it must not be driven from the UI thread while rendering. */
    protected final void checkThread() {
        // myLooper is null on threads without a looper, so those never log; only the main thread's
        // looper matches. This only writes a debug line and carries on.
        if (Looper.myLooper() != null && Looper.myLooper() == Looper.getMainLooper()) {
            logging.core.Logger.debug("BitmapBookReader called on the main thread");
        }
    }

    /** The display area the pages are drawn in. */
    protected final PRectangle getViewportRectangle() {
        return new PRectangle(0, 0, getDisplayWidth(), getDisplayHeight());
    }

    /** A point of a tile in the coordinates of the whole page. */
    protected final PPoint toDocumentPoint(PageTile tile, int x, int y) {
        // A tile's left/top are its offset in the scaled page, so x = 10 in a tile with left 200
        // becomes page x = 210.
        return new PPoint(tile.left + x, tile.top + y);
    }

    /** The open book's data, read from its file. */
    protected final BookInfos createBookInfos() {
        BookInfos bookInfos = new BookInfos();
        // The path is set before loadBookInfos so the subclass can fill the rest from the open
        // book; with no book open it is null.
        bookInfos.setFilePath(openedPath);
        loadBookInfos(bookInfos);
        return bookInfos;
    }

    private static boolean equal(Object a, Object b) {
        // Null-tolerant equality used by applyStyle to detect a changed margin or stylesheet.
        return a == null ? b == null : a.equals(b);
    }

    public abstract BitmapContentIterator getContentIterator(String position);

    public abstract Bitmap renderPage(PageTile tile, RenderMode renderMode);

    public abstract Bitmap renderPageScaled(PageTile tile, Float pageScale, RenderMode renderMode);

    public abstract List<DisplayRect> getHighlightRects(Highlight highlight);

    public abstract void setViewport(PageTile tile);

    public abstract PRectangle getBlockBounds(PageTile pageViewport, int x, int y);

    public abstract int performAction(PageTile pageViewport, int x, int y);

    public abstract PRectangle getPageSize(int pageNum);

    public abstract PRectangle getMarkedArea();

    public abstract String getExternalLink();

    public abstract String getPositionAt(PageTile tile, PPoint point, boolean performApproximation);

    public abstract List<PRectangle> getRangeBoxes(PageTile tile, String start, String end);

    public abstract List<SearchResult> searchInPage(String pageStartPosition, PageTile tile);

    public abstract SearchResult searchNextMatch(BitmapContentIterator contentIterator, String endPosition);

    public abstract int getLinkCount();

    public abstract List<LinkInfo> getLinkInfos(PageTile tile, int x, int y, RenderMode renderMode);

    public abstract List<DisplayElement> getVisibleImages(PageTile tile);
}
