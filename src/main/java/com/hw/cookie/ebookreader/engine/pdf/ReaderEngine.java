/*
 * PDF engine that opens a file with PDFBox, keeps a zero-based current page and renders tiles of
 * that page into ARGB bitmaps. Positions are page indices written as strings: pageOf parses them,
 * and every navigation call goes through moveTo, which rejects out-of-range pages. Text, search,
 * link and image queries answer with empty or null values, and every permission is granted.
 * Failures while opening or rendering are logged and their messages are collected in one list,
 * which also decides getLastError. Methods that touch the document are synchronized on the engine.
 */
package com.hw.cookie.ebookreader.engine.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.hw.cookie.document.RmsdkErrorType;
import com.hw.cookie.document.model.Permissions;
import com.hw.cookie.ebookreader.engine.bitmap.BitmapBookReader;
import com.hw.cookie.ebookreader.engine.bitmap.BitmapContentIterator;
import com.hw.cookie.ebookreader.model.Annotation;
import com.hw.cookie.ebookreader.model.AnnotationFactory;
import com.hw.cookie.ebookreader.model.BookInfos;
import com.hw.cookie.ebookreader.model.Bookmark;
import com.hw.cookie.ebookreader.model.DisplayElement;
import com.hw.cookie.ebookreader.model.DisplayRect;
import com.hw.cookie.ebookreader.model.Highlight;
import com.hw.cookie.ebookreader.model.LinkInfo;
import com.hw.cookie.ebookreader.model.PageTile;
import com.hw.cookie.ebookreader.model.RenderMode;
import com.hw.cookie.ebookreader.model.SearchResult;
import com.hw.jpaper.util.PPoint;
import com.hw.jpaper.util.PRectangle;
import com.ixrovel.library.services.readerengines.ReaderSDK;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import com.tom_roush.pdfbox.rendering.PDFRenderer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import logging.core.Logger;

/**
 * The PDF engine (ReaderSDK.PDFIUM). The PDFium library can't be had here, so the pages are
 * rendered by pdfbox-android (a Java PDF renderer drawing with android.graphics; the platform's
 * PdfRenderer is native code, which Robolectric doesn't run); text positions, search, links and
 * text extraction give nothing. A position is a page index (as a string, the form of PDF
 * annotations, see PageLabelFormatter).
 */
public class ReaderEngine extends BitmapBookReader {

    /**
     * Null before an open and after closing; getTotalPages and getPageSize then treat the book as
     * empty.
     */
    private PDDocument document;
    /**
     * Set by a successful open and cleared by closeDocument; isDocumentClosed and getOpenMode test
     * it.
     */
    private PDFRenderer renderer;
    /**
     * Zero-based index; page numbers shown to the user add 1.
     */
    private int currentPage;
    private int displayWidth;
    private int displayHeight;
    /**
     * Messages from failed opens and renders. Only openDocument clears it, so render failures pile
     * up until the next open. The getters return this same list.
     */
    private final List<String> errors = new ArrayList<>();

    /** The renderer reads its fonts and glyph lists from the app's assets. */
    public ReaderEngine(Context context) {
        // PDFBox needs its resources initialised before any load, so it is done here and every
        // instance is ready to open a file.
        PDFBoxResourceLoader.init(context);
    }

    @Override
    protected synchronized OpenMode openDocument(String documentPath, OpenMode openMode) {
        // Clearing first makes the list describe this open attempt plus any later render failures.
        errors.clear();
        try {
            document = PDDocument.load(new File(documentPath));
            renderer = new PDFRenderer(document);
            // The page is reset so an index from the previous book cannot run past the new page
            // count.
            currentPage = 0;
            return OpenMode.COMPLETE;
        } catch (IOException | RuntimeException e) {
            Logger.error("Cannot open " + documentPath, e);
            errors.add(String.valueOf(e.getMessage()));
            return OpenMode.CLOSED;
        }
    }

    @Override
    public synchronized void closeDocument() {
        // super clears the opened path and the page-area cache. The renderer is dropped before
        // closing, so the engine reports itself closed even if close throws.
        super.closeDocument();
        renderer = null;
        try {
            if (document != null) {
                document.close();
            }
        } catch (IOException e) {
            Logger.warn("Closing the PDF file failed", e);
        }
        // Cleared whatever close did, so a failed close still leaves the engine without a
        // document.
        document = null;
    }

    /** The page index of a position, -1 when it is not one. */
    private static int pageOf(String position) {
        try {
            // Trimmed so " 3" parses as 3; text such as "abc" gives -1. A negative number such as
            // "-2" parses, and moveTo then rejects it.
            return position == null ? -1 : Integer.parseInt(position.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private boolean moveTo(int page) {
        // Every goto method goes through here, so currentPage stays within [0, page count); with
        // no document the count is 0 and every move fails.
        if (page < 0 || page >= getTotalPages()) {
            return false;
        }
        currentPage = page;
        return true;
    }

    // ---- rendering

    @Override
    public synchronized Bitmap renderPage(PageTile tile, RenderMode renderMode) {
        // A null scale is read as 1, so the bitmap is exactly the tile's size.
        return renderPageScaled(tile, null, renderMode);
    }

    /**
     * Renders the tile's visible rectangle of the current page, the page scaled to the tile's page
     * size (times the scale).
     */
    @Override
    public synchronized Bitmap renderPageScaled(PageTile tile, Float pageScale, RenderMode renderMode) {
        // Returns null instead of asking for a bitmap of zero or negative size, which
        // Bitmap.createBitmap rejects with an exception.
        if (renderer == null || tile.getWidth() <= 0 || tile.getHeight() <= 0) {
            return null;
        }
        float scale = pageScale == null ? 1f : pageScale;
        // The bitmap is the tile size times the scale: a 300x400 tile at scale 2 gives 600x800.
        Bitmap bitmap = Bitmap.createBitmap(Math.round(tile.getWidth() * scale), Math.round(tile.getHeight() * scale), Bitmap.Config.ARGB_8888);
        PRectangle size = getPageSize(currentPage);
        Canvas canvas = new Canvas(bitmap);
        // Shifting by the tile's scaled offset puts the tile's top-left corner at the bitmap
        // origin, so only the tile's visible rectangle lands in the bitmap.
        canvas.translate(-tile.left * scale, -tile.top * scale);
        // The renderer fills the page with the paint's colour first.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        try {
            // A separate scale on each axis maps page points to pixels: a 612-point-wide page in a
            // tile of page width 306 at scale 2 gives 2 * 306 / 612 = 1.0. The size comes from
            // getPageSize, so a quarter-turned page uses its swapped width.
            renderer.renderPageToGraphics(currentPage, paint, canvas,
                    scale * tile.getPageWidth() / size.width, scale * tile.getPageHeight() / size.height);
        } catch (IOException | RuntimeException e) {
            Logger.error("Cannot render page " + currentPage, e);
            errors.add(String.valueOf(e.getMessage()));
            // A failed render returns null and records its message, so getLastError reports
            // ERROR_UNKNOWN until the next open.
            return null;
        }
        return bitmap;
    }

    @Override
    public synchronized PRectangle getPageSize(int pageNum) {
        if (document == null || pageNum < 0 || pageNum >= document.getNumberOfPages()) {
            // A closed book or a bad index gives an empty rectangle, so callers always get a
            // non-null size.
            return new PRectangle(0, 0, 0, 0);
        }
        // In points, as the page is shown: a page turned a quarter is as wide as it is high.
        PDPage page = document.getPage(pageNum);
        PDRectangle box = page.getCropBox();
        int width = Math.round(box.getWidth());
        int height = Math.round(box.getHeight());
        // A 612x792 crop box with rotation 90 is reported as 792x612; with rotation 180 it stays
        // 612x792.
        return page.getRotation() % 180 == 0 ? new PRectangle(0, 0, width, height) : new PRectangle(0, 0, height, width);
    }

    /** The size of the current page. */
    public final PRectangle getPageSize() {
        return getPageSize(currentPage);
    }

    @Override
    public void setViewport(PageTile tile) {
    }

    @Override
    public PRectangle getBlockBounds(PageTile pageViewport, int x, int y) {
        return null;
    }

    @Override
    public int performAction(PageTile pageViewport, int x, int y) {
        return 0;
    }

    @Override
    public PRectangle getMarkedArea() {
        return null;
    }

    @Override
    public String getExternalLink() {
        return null;
    }

    // ---- text: no text layer is read

    @Override
    public BitmapContentIterator getContentIterator(String position) {
        return null;
    }

    @Override
    public List<DisplayRect> getHighlightRects(Highlight highlight) {
        return Collections.emptyList();
    }

    /** A point of a page is at that page. */
    @Override
    public String getPositionAt(PageTile tile, PPoint point, boolean performApproximation) {
        // The tile and the point are not used: any point gives the current page's index, because
        // no text layer is read.
        return String.valueOf(currentPage);
    }

    /** Same as {@link #getPositionAt(PageTile, PPoint, boolean)} with the point's coordinates. */
    public String getPositionAt(PageTile tile, int x, int y, boolean performApproximation) {
        return getPositionAt(tile, new PPoint(x, y), performApproximation);
    }

    @Override
    public List<PRectangle> getRangeBoxes(PageTile tile, String start, String end) {
        return Collections.emptyList();
    }

    @Override
    public List<SearchResult> searchInPage(String pageStartPosition, PageTile tile) {
        return Collections.emptyList();
    }

    @Override
    public SearchResult searchNextMatch(BitmapContentIterator contentIterator, String endPosition) {
        return null;
    }

    @Override
    public int getLinkCount() {
        return 0;
    }

    @Override
    public List<LinkInfo> getLinkInfos(PageTile tile, int x, int y, RenderMode renderMode) {
        return Collections.emptyList();
    }

    @Override
    public List<DisplayElement> getVisibleImages(PageTile tile) {
        return Collections.emptyList();
    }

    /** The text between two positions (none: no text layer). */
    public String getText(String begin, String end) {
        return getTextBetween(begin, end);
    }

    @Override
    public String getTextBetween(String position1, String position2) {
        return null;
    }

    @Override
    public SearchResult search(String toFind, String startPos, String endPos, boolean matchCase) {
        return null;
    }

    // ---- BookReader

    @Override
    public String getBookmarkTitle() {
        // Shown one-based: index 0 gives "1".
        return "" + (currentPage + 1);
    }

    @Override
    public Bookmark createBookmark() {
        Bookmark bookmark = AnnotationFactory.newBookmark();
        // Start and end are the same page-index string, while pageNumber is one-based.
        bookmark.location = String.valueOf(currentPage);
        bookmark.endLocation = bookmark.location;
        bookmark.pageNumber = currentPage + 1;
        return bookmark;
    }

    @Override
    public boolean isDocumentClosed() {
        // Tests the renderer rather than the opened path; a failed open leaves it as it was.
        return renderer == null;
    }

    @Override
    public boolean gotoLocation(String location) {
        // An unparsable location becomes -1 and is rejected, so the page stays the same and the
        // result is false.
        return moveTo(pageOf(location));
    }

    @Override
    public void gotoAnnotation(Annotation annotation) {
        gotoLocation(annotation.location);
    }

    @Override
    public boolean hasCss() {
        return false;
    }

    @Override
    public Permissions getPermissions() {
        // No permission is ever denied or used up in this engine.
        return Permissions.allAllowed();
    }

    @Override
    public Permissions getPermissionsFor(Permissions.Type type) {
        return getPermissions();
    }

    @Override
    public void consumePermission(Permissions.Type type) {
    }

    @Override
    public boolean hasPermission(Permissions.Type type) {
        return true;
    }

    @Override
    public boolean isOnCurrentPage(Annotation annotation) {
        return annotation != null && isPositionOnPage(annotation.location);
    }

    @Override
    public boolean isPositionOnPage(String position) {
        // An unparsable position gives -1 and never matches, because currentPage is never
        // negative.
        return pageOf(position) == currentPage;
    }

    @Override
    public boolean isSameSpineItem(String firstRef, String secondRef) {
        // Two unparsable refs both give -1 and so count as the same item.
        return pageOf(firstRef) == pageOf(secondRef);
    }

    @Override
    public String getPageStartPosition() {
        return String.valueOf(currentPage);
    }

    @Override
    public String getPageEndPosition() {
        return String.valueOf(currentPage);
    }

    @Override
    public String getIsbn() {
        return null;
    }

    @Override
    public ReaderSDK getReaderSdk() {
        return ReaderSDK.PDFIUM;
    }

    @Override
    public List<String> getErrorMessages() {
        return errors;
    }

    @Override
    public boolean isPdfLayout() {
        return true;
    }

    @Override
    public RmsdkErrorType getLastError() {
        // Any collected message turns the last error into ERROR_UNKNOWN; different kinds of
        // failure are not told apart.
        return errors.isEmpty() ? RmsdkErrorType.ERROR_NONE : RmsdkErrorType.ERROR_UNKNOWN;
    }

    @Override
    public List<String> getAllErrorMessages() {
        return errors;
    }

    @Override
    public List<RmsdkErrorType> getAllErrorTypes() {
        return errors.isEmpty() ? Collections.<RmsdkErrorType>emptyList() : Collections.singletonList(RmsdkErrorType.ERROR_UNKNOWN);
    }

    @Override
    public OpenMode onDocumentOpened() {
        return getOpenMode();
    }

    @Override
    public void disableSearch() {
    }

    @Override
    public void setSearchEnabled(boolean enabled) {
    }

    @Override
    public void setRenderEnabled(boolean enabled) {
    }

    @Override
    public void setColumnCount(int count) {
    }

    @Override
    public int comparePositions(String position1, String position2) {
        // Unparsable positions give -1 and sort before page 0.
        return Integer.compare(pageOf(position1), pageOf(position2));
    }

    @Override
    public void clearRejectedText() {
    }

    @Override
    public double getDisplayPageNumber(String position) {
        // One-based; an unparsable position gives 0.
        return pageOf(position) + 1;
    }

    @Override
    public void loadBookInfos(BookInfos bookInfos) {
        bookInfos.nbPages = getTotalPages();
    }

    @Override
    public BookInfos getBookInfos(String filePath) {
        BookInfos infos = new BookInfos();
        infos.setFilePath(filePath);
        // Opens the file, reads the page count and closes it again. This replaces any book already
        // open in this engine and resets its current page.
        if (open(filePath, OpenMode.PARTIAL) != OpenMode.CLOSED) {
            loadBookInfos(infos);
            closeDocument();
        }
        return infos;
    }

    @Override
    public int getFontSize() {
        return displayOptions.fontSize;
    }

    @Override
    public double getCurrentPageNumber() {
        return currentPage + 1;
    }

    @Override
    public synchronized int getTotalPages() {
        return document == null ? 0 : document.getNumberOfPages();
    }

    @Override
    public void gotoFirstPage() {
        moveTo(0);
    }

    @Override
    public boolean gotoNextPage() {
        return moveTo(currentPage + 1);
    }

    /** Goes to a page counted from 1. */
    @Override
    public void gotoPage(double position) {
        // The fraction is truncated: 3.7 goes to index 2 (page 3). Out-of-range values leave the
        // page unchanged.
        moveTo((int) position - 1);
    }

    @Override
    public boolean gotoPreviousPage() {
        return moveTo(currentPage - 1);
    }

    @Override
    public boolean hasNavigationTable(NavigationTableType type) {
        return false;
    }

    @Override
    public boolean hasNextPage() {
        // With no document the page count is 0, so this is false.
        return currentPage + 1 < getTotalPages();
    }

    @Override
    public boolean hasPreviousPage() {
        return currentPage > 0;
    }

    @Override
    public OpenMode getOpenMode() {
        // Only CLOSED or COMPLETE is reported; the PARTIAL mode that getBookInfos asks for is
        // never kept.
        return renderer == null ? OpenMode.CLOSED : OpenMode.COMPLETE;
    }

    @Override
    public void setResourceFolder(String folder) {
    }

    @Override
    public void setCssFolder(String folder) {
    }

    @Override
    public void setDisplayAttributes(int width, int height, int bpp) {
        // Stored for getViewportRectangle; bpp is not used here.
        displayWidth = width;
        displayHeight = height;
    }

    @Override
    public int getDisplayWidth() {
        return displayWidth;
    }

    @Override
    public int getDisplayHeight() {
        return displayHeight;
    }

    @Override
    public boolean isReflowable() {
        return false;
    }
}
