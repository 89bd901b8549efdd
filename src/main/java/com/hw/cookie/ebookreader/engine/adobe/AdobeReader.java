package com.hw.cookie.ebookreader.engine.adobe;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.google.common.collect.Collections2;
import com.hw.cookie.document.RmsdkErrorType;
import com.hw.cookie.document.metadata.Metadata2;
import com.hw.cookie.document.metadata.TypeMetadata;
import com.hw.cookie.document.model.Permissions;
import com.hw.cookie.ebookreader.engine.BookReader;
import com.hw.cookie.ebookreader.engine.NativeTocItem;
import com.hw.cookie.ebookreader.engine.bitmap.BitmapBookReader;
import com.hw.cookie.ebookreader.engine.bitmap.BitmapContentIterator;
import com.hw.cookie.ebookreader.model.Annotation;
import com.hw.cookie.ebookreader.model.BookInfos;
import com.hw.cookie.ebookreader.model.Bookmark;
import com.hw.cookie.ebookreader.model.DisplayElement;
import com.hw.cookie.ebookreader.model.DisplayRect;
import com.hw.cookie.ebookreader.model.Highlight;
import com.hw.cookie.ebookreader.model.LinkInfo;
import com.hw.cookie.ebookreader.model.Margins;
import com.hw.cookie.ebookreader.model.NavigationItem;
import com.hw.cookie.ebookreader.model.PageTile;
import com.hw.cookie.ebookreader.model.RenderMode;
import com.hw.cookie.ebookreader.model.SearchResult;
import com.hw.jpaper.platform.drawing.PImage;
import com.hw.jpaper.util.PPoint;
import com.hw.jpaper.util.PRectangle;
import com.hw.util.IntUtils;
import com.hw.util.StringHelper;
import com.ixrovel.android.graphics.bitmap.BitmapImage;
import com.ixrovel.library.services.readerengines.ReaderSDK;
import com.ixrovel.util.BoxFilters;
import com.ixrovel.util.PageRectUtils;
import com.ixrovel.util.PerfTimer;
import logging.core.Logger;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

public final class AdobeReader extends BitmapBookReader implements NativeTocItem.Resolver {
    private static boolean debugLogEnabled;
    private static boolean libraryLoaded;
    private static long nativeContext;

    protected int displayHeight;
    protected int displayWidth;
    private long documentHandle;
    protected String cssFolder;
    private int columnCount;
    private NativeTocItem rootTocItem;
    private PageTile viewport;
    private boolean viewportSet;
    private PRectangle[] markedAreaCache;
    private double currentPageCache = -1;
    private String rejectedText;
    private String rejectedTextPosition;
    private int fontSize;
    private int fontScale;
    private Boolean reflowCache;
    private Boolean hasFontCache;
    private int totalPagesCache;
    private Boolean displayCache;
    protected String resourceFolder;
    private boolean searchEnabled;
    private Pattern whitespacePattern = Pattern.compile("[\u2002\u3000\r\u0085\u200A\u2005\u2000\u2029\u000B\u2008\u2003\u205F\u1680\t \u2006\u2001\u202F\u00A0\u000C\u2009\u2004\u2028\n\u2007]");

    @Override
    public BitmapContentIterator getContentIterator(String position) {
        return createContentIterator(position);
    }

    public static void addResourceFolder(String resourceFolder) {
        nativeAddResourceFolder(resourceFolder);
    }

    @Override
    public String getBookmarkTitle() {
        return createBookmark().location;
    }

    @Override
    public Bookmark createBookmark() {

        Bookmark bookmark = nativeCreateBookmark(documentHandle, null);
        return bookmark == null ? Bookmark.EMPTY : bookmark;
    }

    @Override
    public void closeDocument() {
        markedAreaCache = null;
        pageAreaCache = null;
        if (isDocumentOpen()) {
            resourceFolder = null;
            cssFolder = null;
            nativeCloseDocument(documentHandle);
            documentHandle = 0;
        }
        super.closeDocument();
        rootTocItem = null;
    }

    private boolean isDocumentOpen() {
        return documentHandle != 0;
    }

    @Override
    public boolean isDocumentClosed() {
        return documentHandle == 0;
    }

    @Override
    public synchronized boolean gotoLocation(String location) {
        PerfTimer perf = new PerfTimer("AdobeReader", "gotoLocation");
        checkThread();
        perf.mark("checkThread");
        boolean result = true;
        if (location != null && Annotation.readerSdkOf(location) == ReaderSDK.RMSDK) {
            currentPageCache = -1;
            perf.mark("invalidatePageNumber");
            nativeGotoBookmark(documentHandle, location);
            perf.mark("nativeGotoBookmark");
        } else {
            Logger.warn("Can't go to a null location");
            result = false;
        }
        return result;
    }

    @Override
    public void gotoAnnotation(Annotation annotation) {
        Logger.debug("gotoAnnotation: " + (annotation != null ? annotation.location : null));

        if (annotation == null) {
            return;
        }

        boolean notEmpty = (annotation.location != null && annotation.location.length() != 0);

        if (notEmpty) {
            gotoLocation(annotation.location);
        }

    }

    @Override
    public void setFontSizeAndScale(int fontSize, int fontScale) {
        checkThread();
        super.setFontSizeAndScale(fontSize, fontScale);
        if (fontScale == 0) {
            fontScale = 1;
        }
        this.fontSize = fontSize;
        this.fontScale = fontScale;
        nativeSetDefaultFontSize(documentHandle, this.fontSize);
    }

    @Override
    public boolean hasCss() {
        return nativeHasCSS(documentHandle);
    }

    @Override
    public boolean applyStyle(Margins p_marginStyle, String stylesheet) {
        checkThread();
        boolean styleChanged = super.applyStyle(p_marginStyle, stylesheet);
        if (styleChanged) {
            boolean loaded = nativeSetCSS(documentHandle, stylesheet);
            if (!loaded) {
                Logger.debug("--- CSS was not reloaded, reopening the document...");
                PerfTimer perf = new PerfTimer("AdobeReader", "--- CSS reloading doc");
                openDocument(openedPath, BookReader.OpenMode.COMPLETE);
                perf.mark("--- CSS reload finished");
                perf.end();
            }
            if (isDocumentOpen()) {
                nativeSetMargins(documentHandle, p_marginStyle.vertical, p_marginStyle.horizontal, p_marginStyle.vertical, p_marginStyle.horizontal);
            }
        }
        return styleChanged;
    }

    @Override
    public Permissions getPermissions() {
        return nativeGetPermissions(documentHandle, null, Permissions.Type.ALL.id);
    }

    @Override
    public Permissions getPermissionsFor(Permissions.Type type) {
        return nativeGetPermissions(documentHandle, null, type.id);
    }

    @Override
    public void consumePermission(Permissions.Type type) {
        nativeConsume(documentHandle, type.id);
    }

    @Override
    public boolean hasPermission(Permissions.Type type) {
        return getPermissionsFor(type).isAllowed(type);
    }

    @Override
    public boolean isOnCurrentPage(Annotation annotation) {
        int currentPageRef = (int) (getCurrentPageNumber() + 1.0);
        int annotRef = (int) annotation.pageNumber;
        if (annotRef < currentPageRef - 5 || annotRef > currentPageRef + 5) {
            return false;
        }
        if ((!isPdfLayout() || isSpreadMode())) {
            String annotStartPos = annotation.location;
            String annotEndPos = java.util.Objects.equals(annotation.endLocation, null) ? annotStartPos : annotation.endLocation;
            return comparePositions(annotStartPos, getPageEndPosition()) < 0 &&
                    comparePositions(getPageStartPosition(), annotEndPos) <= 0;
        } else
            return currentPageRef == annotRef;
    }

    @Override
    public boolean isPositionOnPage(String annotEndPos) {
        return comparePositions(annotEndPos, getPageEndPosition()) < 0 &&
                comparePositions(getPageStartPosition(), annotEndPos) <= 0;
    }

    @Override
    public boolean isSameSpineItem(String firstRef, String secondRef) {
        if (firstRef == null) return false;
        if (secondRef == null) return false;
        int index1 = firstRef.indexOf('#');
        int index2 = secondRef.indexOf('#');
        return firstRef.substring(0, index1).equals(secondRef.substring(0, index2));
    }

    @Override
    public String getPageStartPosition() {
        return nativeGetPageStartPosition(documentHandle);
    }

    @Override
    public String getPageEndPosition() {
        return nativeGetPageEndPosition(documentHandle);
    }

    @Override
    public String getIsbn() {
        String isbn = nativeGetIsbn(documentHandle);
        return isbn == null ? "" : isbn.toLowerCase().replace(" ", "").replace("-", "").replace("urn:isbn:", "");
    }

    @Override
    public ReaderSDK getReaderSdk() {
        return ReaderSDK.RMSDK;
    }

    private List<Metadata2> readMetadata(TypeMetadata typeMetadata) {
        List<Metadata2> result = new ArrayList<>();
        String tag = null;
        switch (typeMetadata) {
            case AUTHOR:
                tag = "DC.creator";
                break;
            case TAG:
                tag = "DC.subject";
                break;
            case PUBLISHER:
                tag = "DC.publisher";
                break;
            case LANGUAGE:
                tag = "DC.language";
                break;
            case SERIE:
                tag = "calibre:series";
                break;
            case SERIE_NUM:
                tag = "calibre:series_index";
                break;
            default:
                break;
        }
        if (tag == null) {
            return result;
        }
        String value = "";
        for (int index = 0; value != null; ++index) {
            value = nativeGetMetadata(documentHandle, tag, index);
            if (org.apache.commons.lang.StringUtils.isNotBlank(value)) {
                Metadata2 m = Metadata2.of(typeMetadata, value);
                if (m != null) {
                    result.add(m);
                }
            }
        }
        return result;
    }

    @Override
    public List<String> getErrorMessages() {
        List<String> messages = new ArrayList<>();
        int index = 0;
        String message = nativeGetErrorMessage(documentHandle, index++);
        while (message != null) {
            messages.add(message);
            message = nativeGetErrorMessage(documentHandle, index++);
        }
        return messages;
    }

    private boolean hasEmbeddedFonts() {
        if (hasFontCache == null) {
            hasFontCache = nativeHasFont(documentHandle);
        }
        return hasFontCache && !isReflowable();
    }

    @Override
    public boolean isPdfLayout() {
        return false == hasEmbeddedFonts();
    }

    @Override
    @NonNull
    public RmsdkErrorType getLastError() {
        if (isDocumentOpen()) {
            return RmsdkErrorType.getErrorTypeById(nativeGetError(documentHandle));
        }
        return RmsdkErrorType.ERROR_UNKNOWN;
    }

    @Override
    @NonNull
    public List<String> getAllErrorMessages() {
        if (isDocumentOpen()) {
            return nativeGetAllDocumentErrorStringsAndFlush(documentHandle, null);
        }
        return new ArrayList<>();
    }

    @Override
    public List<RmsdkErrorType> getAllErrorTypes() {
        List<RmsdkErrorType> errorTypes = new ArrayList<>();
        if (isDocumentOpen()) {
            int[] errorIds = nativeGetAllDocumentErrorIdsAndFlush(documentHandle, null);
            if (errorIds != null) {
                for (int errorId : errorIds) {
                    RmsdkErrorType rmsdkErrorType = RmsdkErrorType.getErrorTypeById(errorId);
                    if (rmsdkErrorType != null) {
                        errorTypes.add(rmsdkErrorType);
                    }
                }
            }
        }
        return errorTypes;
    }

    @Override
    public Bitmap renderPage(PageTile tile, RenderMode renderMode) {
        return renderPageScaled(tile, null, renderMode);
    }

    @Override
    public Bitmap renderPageScaled(PageTile tileRect, Float pageScale, RenderMode renderMode) {
        checkThread();

        System.currentTimeMillis();

        setViewport(tileRect);

        Margins pageMargins = getPageMargins();

        if (pageMargins != null && pageScale == null) {
            Margins p_marginStyle = getPageMargins();
            ((AdobeReaderFacade) null).applyMargins(new AdobeReaderFacade.MarginInfo(this.columnCount, p_marginStyle.horizontal, p_marginStyle.vertical, p_marginStyle.spacing));

            nativeSetMargins(documentHandle, p_marginStyle.vertical, p_marginStyle.horizontal, p_marginStyle.vertical, p_marginStyle.horizontal);
        } else {
            ((AdobeReaderFacade) null).applyMargins(null);
        }

        float scale = 1f;
        if (pageScale != null) {
            scale = pageScale;
        }

        PImage pCanvasImage = nativeGetCurrentPageImage(documentHandle, null, scale, renderMode.id);

        boolean renderError = pCanvasImage == null || getLastError() != RmsdkErrorType.ERROR_NONE;
        if (renderError) {
            setViewport(new PageTile(tileRect.width / 2,
                    tileRect.height / 2, tileRect.left / 2, tileRect.top / 2, tileRect.left / 2 + tileRect.getBounds().width / 2, tileRect.top / 2 + tileRect.getBounds().height / 2));
            PImage p_canvasImageTile = nativeGetCurrentPageImage(documentHandle, null, scale, renderMode.id);
            if (pCanvasImage != null) {
                pCanvasImage.getGraphics().drawImage(p_canvasImageTile, 0, 0, pCanvasImage.getWidth(), pCanvasImage.getHeight(), 0, 0, p_canvasImageTile.getWidth(), p_canvasImageTile.getHeight());
                p_canvasImageTile.dispose();
            } else {
                pCanvasImage = p_canvasImageTile;
            }
        }
        Bitmap androidBmp = ((BitmapImage) pCanvasImage).bitmap;
        return androidBmp;
    }

    @Override
    protected Margins getPageMargins() {
        if (isPdfLayout() && !isSpreadMode()) {
            return null;
        }
        return super.getPageMargins();
    }

    @Override
    public List<DisplayRect> getHighlightRects(Highlight annotation) {
        List result;
        if (annotation.getReaderSdk() == ReaderSDK.RMSDK && isPdfLayout() && !isSpreadMode()) {
            PageTile viewport = AdobeTileFactory.createTile(getViewportRectangle(), 10000, 200000);
            setViewport(viewport);
            List<PRectangle> boxes = nativeGetHighlightBoxesFor(documentHandle, annotation.location, annotation.endLocation, null);
            boxes = PageRectUtils.transform(boxes, viewport.getTransformMode());
            result = new ArrayList();
            if (boxes != null) {
                for (PRectangle box : boxes) {
                    DisplayRect displayRect = new DisplayRect();
                    displayRect.update(viewport.width, viewport.height, box);
                    result.add(displayRect);
                }
            }
        } else {
            result = Collections.emptyList();
        }
        return result;
    }

    @Override
    public void setViewport(PageTile tile) {
        checkThread();
        this.viewport = tile;
        Margins margin = getPageMargins();
        int width = tile.width;
        int height = tile.height;
        int p_bpp = 32;
        setDisplayAttributes(width, height, p_bpp);

        if (tile.hasViewport()) {
            int l = tile.left;
            int t = tile.top;
            int right = tile.right;
            int b = tile.bottom;
            if (margin != null) {
                t -= margin.vertical;
                b -= margin.vertical;
                l = adjustForColumns(l, width, margin.horizontal);
                right = adjustForColumns(right, width, margin.horizontal);
            }
            nativeSetViewport(documentHandle, l, t, right, b);
        } else {
            nativeSetViewport(documentHandle, -1, -1, -1, -1);
        }
        viewportSet = tile.hasViewport();
    }

    private int adjustForColumns(int value, int screenWidth, int marginLeft) {
        int adjustedValue = value - marginLeft;
        if (columnCount == 2 && (value > screenWidth / 2)) {
            adjustedValue -= 2 * marginLeft;
        }
        return adjustedValue;
    }

    @Override
    public PRectangle getBlockBounds(PageTile pageViewport, int x, int y) {
        PPoint point = toDocumentPoint(pageViewport, x, y);
        PRectangle bounds = nativeGetBlockDimensions(documentHandle, null, point.x, point.y);
        if (bounds == null) {
            return null;
        }
        bounds.x += x - point.x;
        bounds.y += y - point.y;
        return bounds;
    }

    @Override
    public int performAction(PageTile pageViewport, int x, int y) {
        checkThread();
        currentPageCache = -1;
        PPoint point = toDocumentPoint(pageViewport, x, y);

        if (hasEmbeddedFonts() && getPageMargins() != null) {
            int marginLeft = getPageMargins().horizontal;
            if (columnCount == 2 && x > pageViewport.width / 2) {
                marginLeft *= 3;
            }
            point.translate(-marginLeft, -getPageMargins().vertical);
        }

        int result = nativePerformAction(documentHandle, point.x, point.y);

        if (result != 0 || isPdfLayout()) {
            return result;
        } else {
            return 0;
        }
    }

    @Override
    protected BookReader.OpenMode openDocument(@NonNull String documentPath, BookReader.OpenMode openMode) {
        searchEnabled = true;
        PageTile tile = null;
        viewport = tile;
        String css = cssFolder;
        String resources = resourceFolder;
        closeDocument();
        cssFolder = css;
        resourceFolder = resources;
        documentHandle = nativeOpenDocument(documentPath, openMode.getId(), cssFolder, resourceFolder);

        return onDocumentOpened();
    }

    @Override
    @NonNull
    public BookReader.OpenMode onDocumentOpened() {
        BookReader.OpenMode openMode;
        currentPageCache = -1;
        totalPagesCache = -1;
        hasFontCache = null;
        reflowCache = null;
        displayCache = null;
        openMode = getOpenMode();

        if (isPdfLayout()) {
            markedAreaCache = new PRectangle[getTotalPages()];
            pageAreaCache = new PRectangle[getTotalPages()];
        }

        setRenderEnabled(true);
        return openMode;
    }

    @Override
    public SearchResult search(String toFind, String startPos, String endPos, boolean matchCase) {
        return nativeSearch(documentHandle, null, toFind, startPos, endPos, matchCase);
    }

    @Override
    public void disableSearch() {
        setSearchEnabled(false);
    }

    @Override
    public void setSearchEnabled(boolean enabled) {
        searchEnabled = enabled;
        nativeSetSearchEnabled(documentHandle, enabled);
    }

    @Override
    public void setRenderEnabled(boolean enabled) {
        nativeSetRenderEnabled(documentHandle, enabled);
    }

    @Override
    public PRectangle getPageSize(int pageNum) {
        return nativeGetNaturalSize(documentHandle, null);
    }

    @Override
    public PRectangle getMarkedArea() {
        final int pageNum = (int) getCurrentPageNumber();

        if (markedAreaCache[pageNum] == null) {
            PRectangle markedArea;
            markedArea = nativeGetMarkedArea(documentHandle, null);
            PRectangle viewportRectangle = getViewportRectangle();
            int defaultOffset = Math.min(viewportRectangle.width, viewportRectangle.height) / 100;
            markedArea = PageRectUtils.clip(markedArea, viewportRectangle);
            if (markedArea.x > viewportRectangle.getRight() || markedArea.y > viewportRectangle.getBottom()) {
                markedArea.setBounds(0, 0, 1, 1);
            } else {
                markedArea.width = Math.max(1, markedArea.width);
                markedArea.height = Math.max(1, markedArea.height);

                int pageWidth = viewportRectangle.width;
                int pageHeight = viewportRectangle.height;

                int offsetX = Math.min(defaultOffset, markedArea.x);
                markedArea.width += offsetX;
                markedArea.x -= offsetX;
                offsetX = Math.min(defaultOffset, pageWidth - markedArea.width);
                markedArea.width += offsetX;

                int offsetY = Math.min(defaultOffset, markedArea.y);
                markedArea.height += offsetY;
                markedArea.y -= offsetY;
                offsetY = Math.min(defaultOffset, pageHeight - markedArea.height);
                markedArea.height += offsetY;
            }
            markedAreaCache[pageNum] = markedArea;
        }
        return markedAreaCache[pageNum];
    }

    @Override
    public String getExternalLink() {
        return nativeGetExternalLink(documentHandle);
    }

    @Override
    public int compareTocItemToPage(NativeTocItem tocItem, int pageNum) {
        return nativeCompareTocItemToPageNumber(documentHandle, tocItem.getNativePointer(), pageNum);
    }

    @Override
    public void setColumnCount(int count) {
        checkThread();
        columnCount = count;
        Logger.debug("setColumnCount: " + count);
        nativeSetColumnCount(documentHandle, columnCount);
    }

    @Override
    public String getPositionAt(PageTile tileRect, PPoint point, boolean performApproximation) {
        String position = nativeGetPositionFor(documentHandle, point.x, point.y);
        if (position == null && performApproximation) {
            int maxRadius = 5;
            int step = 20;
            for (int r = 0; r < maxRadius; r++) {
                int deltaX = (int) (Math.pow(-1, r % 2) * ((r + 1) / 2));
                for (int deltaY = 0; deltaY < maxRadius; deltaY++) {
                    position = nativeGetPositionFor(documentHandle, point.x + deltaX * step, point.y + deltaY * step);
                    if (position != null) {
                        return position;
                    }
                }
            }
        }
        return position;
    }

    @Override
    public int comparePositions(String position1, String position2) {
        if (org.apache.commons.lang.StringUtils.isBlank(position1)) {
            return 1;
        } else if (org.apache.commons.lang.StringUtils.isBlank(position2)) {
            return -1;
        } else {
            return nativeComparePositions(documentHandle, position1, position2);
        }
    }

    private String getCurrentPageText() {
        return getTextBetween(getPageStartPosition(), getPageEndPosition());
    }

    @Override
    public String getTextBetween(String position1, String position2) {
        return nativeGetTextFromPositions(documentHandle, position1, position2);
    }

    @Override
    public List<PRectangle> getRangeBoxes(PageTile tileRect, String start, String end) {
        if (start == null || end == null) {
            return new ArrayList<>();
        }
        if (comparePositions(start, end) <= 0) {
            String temp = end;
            end = start;
            start = temp;
        }
        setViewport(tileRect);
        // An offset-0 position may have no text before it: move it to a neighbouring position
        if (start.endsWith(":0)")) {
            ContentIterator contentIterator = createContentIterator(start);
            contentIterator.previous(0);
            String firstPosition = contentIterator.getCurrentPosition();
            contentIterator.next(0);
            String secondPosition = contentIterator.getCurrentPosition();
            String textBetween = getTextBetween(firstPosition, secondPosition);
            if (textBetween == null || "".equals(textBetween)) {
                if (secondPosition.endsWith(":0)")) {
                    start = firstPosition;
                } else {
                    start = secondPosition;
                }
            }
            contentIterator.release();
        }
        Collection<PRectangle> rectBoxes = getBoxesBetween(end, start);

        if (isPdfLayout() && !isSpreadMode()) {
            if (rectBoxes == null) {
                rectBoxes = new ArrayList<>();
            } else {
                rectBoxes = Collections2.filter(rectBoxes, BoxFilters.DEFAULT);
            }
        }

        if (rectBoxes == null) {
            Logger.error("MRA-751 >>> ---------- BOXES ARE NULL ! ");
        }
        return PageRectUtils.transform(rectBoxes, tileRect.getTransformMode());
    }

    private List<PRectangle> getBoxesBetween(String startPos, String endPos) {
        String currentEndPos = endPos;
        boolean noPostionFound = false;
        List<PRectangle> boxes = null;
        while (boxes == null && !noPostionFound && comparePositions(startPos, currentEndPos) <= 0) {
            boxes = nativeGetBoxesFromPositions(documentHandle, null, startPos, currentEndPos);
            if (boxes == null) {
                ContentIterator contentIterator = createContentIterator(currentEndPos);
                String iter = contentIterator.iter(BitmapContentIterator.Direction.PREVIOUS, 0);
                Logger.debug("--- text: [" + iter + "], position: " + currentEndPos);
                Logger.debug("--- RMSDK ERROR: " + getLastError().toString());
                for (String message : getErrorMessages()) {
                    Logger.debug("--- ERROR: " + message);
                }
                String cfi = contentIterator.getCurrentPosition();
                contentIterator.release();
                if (cfi == null || cfi.length() == 0 || iter == null || org.apache.commons.lang.StringUtils.isWhitespace(iter)) {
                    cfi = currentEndPos;
                }
                if (currentEndPos.equals(cfi)) {
                    noPostionFound = true;
                } else {
                    currentEndPos = cfi;
                }
            }
        }
        return boxes;
    }

    @Override
    public List<SearchResult> searchInPage(String pageStartPosition, PageTile tile) {
        if (isPdfLayout()) {
            gotoLocation(pageStartPosition);
        } else {
            throw new UnsupportedOperationException("This method shoule NEVER be called on non-PDF documents!");
        }

        setViewport(tile);

        boolean crossColumns = isSpreadMode();

        String startPos;
        if (crossColumns) {
            startPos = getPageStartPosition();
        } else {
            startPos = nativeGetPositionFor(documentHandle, tile.left, tile.top); // top-left corner
            String endPos = nativeGetPositionFor(documentHandle, tile.right, tile.top);// top-right corner
            List<PRectangle> srcBoxes = getBoxesBetween(startPos, endPos);
            if (srcBoxes != null) {
                for (PRectangle box : srcBoxes) {
                    if (box.getBottom() < tile.top) {
                        startPos = endPos;
                        break;
                    }
                }
            }
        }

        String endPos;
        if (crossColumns) {
            endPos = getPageEndPosition();
        } else {
            endPos = nativeGetPositionFor(documentHandle, tile.left, tile.bottom);
            String bottomRightPos = nativeGetPositionFor(documentHandle, tile.right, tile.bottom);
            List<PRectangle> endBoxes = getBoxesBetween(endPos, bottomRightPos);
            boolean boxBelowTile = false;
            if (endBoxes != null) {
                for (PRectangle box : endBoxes) {
                    if (box.y > tile.bottom) {
                        boxBelowTile = true;
                        break;
                    }
                }
            }
            // Use the bottom-right corner unless a box starts below the tile
            if (!boxBelowTile) {
                endPos = bottomRightPos;
            }
        }

        String text = getTextBetween(startPos, endPos);
        if (isSpreadMode() && org.apache.commons.lang.StringUtils.equals(pageStartPosition, getPageEndPosition())) {
            gotoNextPage();
            startPos = getPageStartPosition();
            text = getCurrentPageText();
        }

        return Collections.singletonList(new SearchResult(text, 0, startPos, getPageEndPosition()));
    }

    @Override
    public SearchResult searchNextMatch(BitmapContentIterator contentIterator, String endPosition) {
        String startPos = contentIterator.getCurrentPosition();
        boolean singleColumn = isPdfLayout();
        if (singleColumn) {
            gotoLocation(startPos);
            String text = getCurrentPageText();

            if (isSpreadMode() && org.apache.commons.lang.StringUtils.equals(startPos, endPosition)) {
                gotoNextPage();
                text = getCurrentPageText();
            }

            return new SearchResult(text, 0, getPageStartPosition(), endPosition);
        }
        if (comparePositions(contentIterator.getCurrentPosition(), endPosition) >= 0) {
            return null;
        }
        StringBuilder textBuilder = new StringBuilder();
        String initialLocationAsCfi = contentIterator.getCurrentPositionAsCfi();
        String previousLocationAsCfi = null;
        String fragmentEndLocationAsCfi = null;
        String previousText = null;
        while (true) {
            boolean continueSearch = false;
            String lastLocationAsCfi = null;
            String text;
            String locationAsCfi;
            boolean sameFile;
            if (rejectedText != null) {
                Logger.debug("--- Using REJECTED TEXT: |" + rejectedText + "| AT POSITION: " + rejectedTextPosition);
                text = rejectedText;
                locationAsCfi = rejectedTextPosition;
                initialLocationAsCfi = rejectedTextPosition;
                rejectedText = null;
                rejectedTextPosition = null;
                sameFile = true;
            } else {
                String position = contentIterator.getCurrentPosition();
                locationAsCfi = contentIterator.getCurrentPositionAsCfi();
                text = contentIterator.next(19);
                String endPos = contentIterator.getCurrentPosition();
                String startCfi = position.substring(0, position.indexOf(35));
                String endCfi = endPos.substring(0, endPos.indexOf(35));
                sameFile = startCfi.equals(endCfi);
                if (!sameFile) {
                    Logger.debug("--- NOT IN SAME SPINE ITEM: " + startCfi + " vs " + endCfi + " --> Must STOP !");
                }
                lastLocationAsCfi = previousLocationAsCfi;
            }

            boolean hasMoreText = text != null && !StringHelper.isBreak(text);
            boolean crossColumnOrMixedText = hasEmbeddedFonts() && (!sameFile || comparePositions(locationAsCfi, endPosition) > 0 || org.apache.commons.lang.StringUtils.isEmpty(text));
            if (crossColumnOrMixedText) {
                if (org.apache.commons.lang.StringUtils.isNotBlank(text)) {
                    rejectedText = text;
                    rejectedTextPosition = locationAsCfi;
                    Logger.debug("--- REJECTING TEXT: |" + text + "|" + text.length() + " chars, pos: " + contentIterator.getCurrentPositionAsCfi() + " - " + contentIterator.getCurrentPositionAsCfi() + ", sameFile: " + sameFile);
                }

                previousLocationAsCfi = lastLocationAsCfi;
            } else {
                Logger.debug("--- text: |" + text + "| - Hex: " + StringHelper.toHex(text));
                boolean sameNodeAsPrevious;

                if (lastLocationAsCfi != null) {
                    String textFieldSyntaxRegex = "\\[[^\\]]*\\]";
                    String cleanLocationAsCfi = lastLocationAsCfi.replaceAll(textFieldSyntaxRegex, "");
                    String currentLocationAsCfi = locationAsCfi.replaceAll(textFieldSyntaxRegex, "");
                    cleanLocationAsCfi = cleanLocationAsCfi.substring(0, cleanLocationAsCfi.length() - 1);
                    currentLocationAsCfi = currentLocationAsCfi.substring(0, currentLocationAsCfi.length() - 1);
                    int previousColonCleanIndex = cleanLocationAsCfi.lastIndexOf(58);
                    int colonCleanIndex = currentLocationAsCfi.lastIndexOf(58);
                    if (previousColonCleanIndex != -1) {
                        cleanLocationAsCfi = cleanLocationAsCfi.substring(0, previousColonCleanIndex);
                    }

                    if (colonCleanIndex != -1) {
                        currentLocationAsCfi = currentLocationAsCfi.substring(0, colonCleanIndex);
                    }

                    if (!cleanLocationAsCfi.equals(currentLocationAsCfi)) {
                        // Different node paths: compare the first steps after their common prefix
                        String sharedIdRef = org.apache.commons.lang.StringUtils.getCommonPrefix(new String[]{cleanLocationAsCfi, currentLocationAsCfi});
                        if (sharedIdRef != null && !sharedIdRef.equals(cleanLocationAsCfi) && !sharedIdRef.equals(currentLocationAsCfi) && Character.isDigit(sharedIdRef.charAt(sharedIdRef.length() - 1))) {
                            sharedIdRef = sharedIdRef.substring(0, sharedIdRef.lastIndexOf(47) + 1);
                        }

                        if (!org.apache.commons.lang.StringUtils.isEmpty(sharedIdRef)) {
                            if (sharedIdRef.endsWith(":") || sharedIdRef.equals(cleanLocationAsCfi) || sharedIdRef.equals(currentLocationAsCfi)) {
                                sameNodeAsPrevious = true;
                            } else {
                                String previousStep = cleanLocationAsCfi.substring(sharedIdRef.length(), cleanLocationAsCfi.length());
                                String currentStep = currentLocationAsCfi.substring(sharedIdRef.length(), currentLocationAsCfi.length());
                                int slashIndex = previousStep.indexOf(47);
                                if (slashIndex == -1) {
                                    slashIndex = previousStep.length();
                                }

                                int currentSlashIndex = currentStep.indexOf(47);
                                if (currentSlashIndex == -1) {
                                    currentSlashIndex = currentStep.length();
                                }

                                int previousInt = Integer.parseInt(previousStep.substring(0, slashIndex).replaceAll("!", ""));
                                int currentInt = Integer.parseInt(currentStep.substring(0, currentSlashIndex).replaceAll("!", ""));
                                if ((!IntUtils.isEven(previousInt) || !IntUtils.isEven(currentInt)) && (IntUtils.isEven(previousInt) || IntUtils.isEven(currentInt))) {
                                    sameNodeAsPrevious = currentInt - previousInt <= 1;
                                } else {
                                    sameNodeAsPrevious = !IntUtils.isEven(previousInt);
                                }
                            }
                        } else {
                            sameNodeAsPrevious = false;
                        }
                    } else {
                        sameNodeAsPrevious = true;
                    }
                } else {
                    sameNodeAsPrevious = true;
                }

                Logger.debug("--- Testing if in same node, prevNotBlankWord: " + previousText + " (" + lastLocationAsCfi + "), curWord: " + text + " (" + locationAsCfi + ") --> " + sameNodeAsPrevious);
                if (!sameNodeAsPrevious) {
                    if (!org.apache.commons.lang.StringUtils.isBlank(text)) {
                        rejectedText = text;
                        rejectedTextPosition = locationAsCfi;
                        Logger.debug("--- REJECTING TEXT: |" + text + "| AT POSITION: " + rejectedTextPosition + ", fragment: " + textBuilder);
                    }

                    previousLocationAsCfi = null;
                } else {
                    textBuilder.append(text);
                    continueSearch = hasMoreText;
                    if (!org.apache.commons.lang.StringUtils.isBlank(text)) {
                        fragmentEndLocationAsCfi = contentIterator.getCurrentPositionAsCfi();
                        Logger.debug("--- Updated fragmentEndLocationAsCfi, TEXT: |" + text + "| TO POSITION: " + fragmentEndLocationAsCfi + ", fragment: " + textBuilder);
                        previousLocationAsCfi = locationAsCfi;
                        previousText = text;
                    } else {
                        previousLocationAsCfi = lastLocationAsCfi;
                    }
                }
            }

            if (!continueSearch) {
                String toBeConvertedString = textBuilder.toString();
                toBeConvertedString = whitespacePattern.matcher(toBeConvertedString).replaceAll(" ");
                return new SearchResult(toBeConvertedString, 0, initialLocationAsCfi, fragmentEndLocationAsCfi);
            }
        }
    }

    @Override
    public void clearRejectedText() {
        this.rejectedText = null;
        this.rejectedTextPosition = null;
    }

    @Override
    public int getLinkCount() {
        return nativeGetLinkCount(documentHandle);
    }

    @Override
    public List<LinkInfo> getLinkInfos(PageTile tile, int x, int y, RenderMode renderMode) {
        boolean needsLayout = isPdfLayout() && !isSpreadMode();
        int width = tile.width;
        int height = tile.height;
        if (needsLayout) {
            boolean viewportWasSet = viewportSet;
            PageTile p_viewport = new PageTile(width, height);
            setViewport(p_viewport);
            if (viewportWasSet) {
                viewportSet = false;
                renderPageScaled(p_viewport, null, renderMode);
            }
        }
        List<LinkInfo> linkInfos = nativeGetLinkInfos(documentHandle, x, y, null);
        for (LinkInfo linkInfo : linkInfos) {
            Logger.debug("linkInfo: " + linkInfo);
        }
        return linkInfos;
    }

    @Override
    public List<DisplayElement> getVisibleImages(PageTile tileRect) {
        if (isPdfLayout()) {
            return Collections.emptyList();
        }
        List<DisplayElement> visibleImages = nativeGetVisibleImages(documentHandle, null);

        Margins margin = getPageMargins();
        if (margin != null) {
            int p_marginLeftRight = margin.horizontal;
            int p_marginTopBottom = margin.vertical;

            int pageWidth = tileRect.getPageWidth() - (2 * columnCount * p_marginLeftRight);

            for (DisplayElement image : visibleImages) {
                PRectangle boundsRect = image.bounds;
                int rectL = boundsRect.x;
                int rectR = boundsRect.getRight();
                int rectT = boundsRect.y + p_marginTopBottom;
                int rectB = boundsRect.getBottom() + p_marginTopBottom;
                boundsRect.y = rectT;
                boundsRect.height = rectB - rectT;

                rectL += p_marginLeftRight;
                rectR += p_marginLeftRight;

                if (columnCount == 2) {
                    if (rectL > pageWidth / 2) {
                        rectL += 2 * p_marginLeftRight;
                    }
                    if (rectR > pageWidth / 2) {
                        rectR += 2 * p_marginLeftRight;
                    }
                }

                boundsRect.x = rectL;
                boundsRect.width = rectR - rectL;
            }
        }
        return visibleImages;
    }

    @Override
    public double getDisplayPageNumber(String position) {
        Logger.debug("MRA-751 >>> getDisplayPageNumber, position: " + position);
        double pageNumber = nativeGetPageNumberForPosition(documentHandle, position);
        Logger.debug("MRA-751 >>>#    --> internalPageNumber: " + pageNumber);
        return pageNumber;
    }

    private ContentIterator createContentIterator(String startPosition) {
        return nativeGetContentIterator(documentHandle, null, startPosition);
    }

    @Override
    public void loadBookInfos(BookInfos bookInfos) {
        String title = nativeGetMetadata(documentHandle, "DC.title", 0);
        if (title == null || title.length() == 0) {
            title = null;
        }
        bookInfos.setTitle(title);

        ArrayList<String> descriptions = new ArrayList<>();
        String description;
        String descriptionMetadataKey = "DC.description";
        int index = 0;
        do {
            description = nativeGetMetadata(documentHandle, descriptionMetadataKey, index++);
            if (description != null) {
                descriptions.add(description);
            }
        } while (description != null);

        bookInfos.setSummary(descriptions.size() > 0 && descriptions != null ? org.apache.commons.lang.StringUtils.join(descriptions.iterator(), '\n') : null);
        bookInfos.drmAccount = AdobeDRM.getAccountId();
        bookInfos.drmDeviceId = AdobeDRM.getDeviceId();
        for (TypeMetadata metadataType : TypeMetadata.values()) {
            for (Metadata2 metadata : readMetadata(metadataType)) {
                bookInfos.addMetadata(metadata);
            }
        }
        bookInfos.isbn = getIsbn();
        bookInfos.displayState = getPermissionsFor(Permissions.Type.DISPLAY).getState(Permissions.Type.DISPLAY);
        bookInfos.nbPages = getTotalPages();
    }

    @Override
    public BookInfos getBookInfos(String filePath) {
        BookInfos newBookInfos;
        if (filePath.equals(openedPath)) {
            return createBookInfos();
        } else {
            BookReader.OpenMode openMode = open(filePath, BookReader.OpenMode.PARTIAL);
            if (openMode.atLeast(BookReader.OpenMode.PARTIAL)) {
                newBookInfos = createBookInfos();
            } else {
                newBookInfos = new BookInfos();
                newBookInfos.setFilePath(filePath);
                newBookInfos.protection = getLastError();
            }
            closeDocument();
            return newBookInfos;
        }
    }

    @Override
    public int getFontSize() {
        return fontSize;
    }

    @Override
    public double getCurrentPageNumber() {
        if (currentPageCache == -1) {
            if (!hasPreviousPage()) {
                currentPageCache = 0d;
            } else if (!hasNextPage()) {
                currentPageCache = getTotalPages() - 1;
            } else {
                currentPageCache = nativeGetCurrentPageNumber(documentHandle);
            }
        }
        return currentPageCache;
    }

    @Override
    public List<NavigationItem> getNavigationTable(BookReader.NavigationTableType p_type) {
        if (p_type == BookReader.NavigationTableType.TOC) {
            NativeTocItem tocItem = p_type == BookReader.NavigationTableType.TOC ? (rootTocItem == null ? new NativeTocItem("", "", this, null, 0) : rootTocItem) : null;
            if (p_type == BookReader.NavigationTableType.TOC && rootTocItem == null) {
                rootTocItem = tocItem;
                nativeGetRootTocItems(documentHandle, tocItem);
                if (tocItem.getChildCount() == 1) {
                    tocItem = (NativeTocItem) tocItem.getChildren().get(0);
                    tocItem.setParent(null);
                    rootTocItem = tocItem;
                }
            }
            return tocItem.getChildren();
        } else {
            return super.getNavigationTable(p_type);
        }
    }

    @Override
    public int getTotalPages() {
        if (totalPagesCache <= 0) {
            totalPagesCache = nativeGetTotalPages(documentHandle);
            if (totalPagesCache <= 0) {
                totalPagesCache = 1;
            }
        }
        return totalPagesCache;
    }

    @Override
    public void gotoFirstPage() {
        checkThread();
        currentPageCache = -1;
        nativeGotoFirstPage(documentHandle);
    }

    @Override
    public boolean gotoNextPage() {
        checkThread();
        currentPageCache = -1;
        return nativeGotoNextPage(documentHandle);
    }

    @Override
    public void gotoPage(double position) {
        checkThread();
        currentPageCache = -1;
        nativeGotoPage(documentHandle, (int) position);
    }

    @Override
    public boolean gotoPreviousPage() {
        checkThread();
        currentPageCache = -1;
        return nativeGotoPreviousPage(documentHandle);
    }

    @Override
    public boolean hasNavigationTable(BookReader.NavigationTableType type) {
        return type == BookReader.NavigationTableType.TOC && nativeHasTOC(documentHandle);
    }

    @Override
    public boolean hasNextPage() {
        return nativeIsNextPagePossible(documentHandle);
    }

    @Override
    public boolean hasPreviousPage() {
        return nativeIsPreviousPagePossible(documentHandle);
    }

    @Override
    public BookReader.OpenMode getOpenMode() {
        BookReader.OpenMode openMode;
        if (isDocumentOpen()) {
            int mode = nativeGetOpenMode(documentHandle);
            BookReader.OpenMode[] openModes = BookReader.OpenMode.values();
            for (BookReader.OpenMode openModeValue : openModes) {
                if (openModeValue.getId() == mode) {
                    openMode = openModeValue;
                    return openMode;
                }
            }
            return BookReader.OpenMode.CLOSED;
        }
        return BookReader.OpenMode.CLOSED;
    }

    @Override
    public void setResourceFolder(String folder) {
        resourceFolder = folder;
    }

    @Override
    public void setCssFolder(String folder) {
        cssFolder = folder;
    }

    @Override
    public void setDisplayAttributes(int p_width, int p_height, int p_bpp) {
        checkThread();
        displayWidth = p_width;
        displayHeight = p_height;
        nativeSetDisplayAttr(documentHandle, p_width, p_height, 32);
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
        if (reflowCache == null) {
            reflowCache = nativeHasReflow(documentHandle);
        }
        return reflowCache;
    }

    @Override
    public void setReflow(boolean reflow) {
        super.setReflow(reflow);
        nativeSetReflow(documentHandle, reflow);
        hasFontCache = null;
        displayCache = null;
    }

    @Override
    public double getTocItemPageNumber(NativeTocItem tocItem) {
        return nativeGetTocItemPageNumber(tocItem.getNativePointer());
    }

    @Override
    public String getTocItemLocation(NativeTocItem tocItem) {
        Logger.debug("MRA-834 >>> getTocItemLocation, title: " + tocItem.getTitle());
        String location = nativeGetTocItemLocation(tocItem.getNativePointer());
        Logger.debug("MRA-834 >>> getTocItemLocation --> " + location);
        return location;
    }

    private static synchronized native void nativeAddResourceFolder(String resourcePath);

    private synchronized native int nativeGetOpenMode(long pDoc);

    protected synchronized native int nativeCompareTocItemToPageNumber(long pDoc, int pTocItem, int pageNum);

    protected synchronized native String nativeGetExternalLink(long pDoc);

    protected synchronized native void nativeGetRootTocItems(long pDoc, NativeTocItem rootTocItem);

    protected synchronized native double nativeGetTocItemPageNumber(int pTocItem);

    protected synchronized native String nativeGetTocItemLocation(int pTocItem);

    protected synchronized native boolean nativeHasTOC(long pDoc);

    protected synchronized native boolean nativeSetReflow(long pDoc, boolean reflow);

    public static synchronized native ByteBuffer nativeNewDirectByteBuffer(long pNativeBitmap);

    protected synchronized native int[] nativeGetAllDocumentErrorIdsAndFlush(long pDoc, AdobeReaderFacade adobePageTile);

    protected synchronized native List<String> nativeGetAllDocumentErrorStringsAndFlush(long pDoc, AdobeReaderFacade adobePageTile);

    private native Bookmark nativeCreateBookmark(long pDoc, AdobeReaderFacade player);

    protected synchronized native boolean nativeGotoNextPage(long pDoc);

    protected synchronized native boolean nativeGotoPreviousPage(long pDoc);

    protected synchronized native void nativeGotoPage(long pDoc, int destinationPosition);

    protected synchronized native boolean nativeIsPreviousPagePossible(long pDoc);

    protected synchronized native boolean nativeIsNextPagePossible(long pDoc);

    protected synchronized native String nativeGetPageEndPosition(long pDoc);

    protected synchronized native void nativeSetRenderEnabled(long pDoc, boolean enabled);

    private synchronized native PRectangle nativeGetMarkedArea(long pDoc, AdobeReaderFacade adobePageTile);

    protected synchronized native void nativeGotoBookmark(long pDoc, String bookmarkPlacement);

    private synchronized native void nativeConsume(long pDoc, int permissionId);

    private synchronized native boolean nativeSetMargins(long pDoc, int marginTop, int marginLeft, int marginBottom, int marginRight);

    private synchronized native boolean nativeSetCSS(long pDoc, String stylesheet);

    private synchronized native boolean nativeHasCSS(long pDoc);

    protected synchronized native String nativeGetPageStartPosition(long pDoc);

    protected synchronized native int nativeGetTotalPages(long pDoc);

    private synchronized native void nativeSetDefaultFontSize(long pDoc, int fontSize);

    protected synchronized native String nativeGetPositionFor(long pDoc, int x, int y);

    protected synchronized native List<PRectangle> nativeGetBoxesFromPositions(long pDoc, AdobeReaderFacade adobePageTile, String startPos, String endPos);

    private synchronized native List<PRectangle> nativeGetHighlightBoxesFor(long pDoc, String startPos, String endPos, AdobeReaderFacade adobePageTile);

    private synchronized native PRectangle nativeGetNaturalSize(long pDoc, AdobeReaderFacade adobePageTile);

    protected synchronized native int nativeComparePositions(long pDoc, String position1, String currentPos);

    protected synchronized native int nativePerformAction(long pDoc, int x, int y);

    protected synchronized native String nativeGetTextFromPositions(long pDoc, String startPos, String endPos);

    protected synchronized native SearchResult nativeSearch(long pDoc, AdobeReaderFacade adobePageTile, String query, String startPos, String endPos, boolean matchCase);

    protected synchronized native void nativeSetSearchEnabled(long pDoc, boolean enabled);

    protected synchronized native List<LinkInfo> nativeGetLinkInfos(long pDoc, int x, int y, AdobeReaderFacade adobePageTile);

    protected synchronized native List<DisplayElement> nativeGetVisibleImages(long pDoc, AdobeReaderFacade adobePageTile);

    protected synchronized native double nativeGetPageNumberForPosition(long pDoc, String position);

    protected synchronized native ContentIterator nativeGetContentIterator(long pDoc, AdobeReaderFacade adobePageTile, String startPosition);

    protected synchronized native int nativeGetLinkCount(long pDoc);

    protected synchronized native PImage nativeGetCurrentPageImage(long pDoc, AdobeReaderFacade adobePageTile, float scale, int renderModeId);

    protected synchronized native void nativeGotoFirstPage(long pDoc);

    protected synchronized native double nativeGetCurrentPageNumber(long pDoc);

    protected synchronized native String nativeGetMetadata(long pDoc, String metaKey, int i);

    protected synchronized native int nativeOpenDocument(String fullPath, int i, String cssPath, String resourceFolder);

    protected synchronized native boolean nativeHasReflow(long pDoc);

    private synchronized native PRectangle nativeGetBlockDimensions(long pDoc, AdobeReaderFacade adobePageTile, int x, int y);

    private synchronized native Permissions nativeGetPermissions(long pDoc, AdobeReaderFacade adobePageTile, int permissionsToCheck);

    protected synchronized native int nativeGetError(long pDoc);

    protected synchronized native String nativeGetErrorMessage(long pDoc, int errorIndex);

    protected synchronized native String nativeGetIsbn(long pDoc);

    protected synchronized native void nativeSetColumnCount(long pDoc, int columnCount);

    protected synchronized native void nativeSetDisplayAttr(long pDoc, int width, int height, int pBpp);

    protected synchronized native boolean nativeSetViewport(long pDoc, int marginLeft, int marginTop, int marginRight, int marginBottom);

    protected synchronized native void nativeCloseDocument(long pDoc);

    protected native boolean nativeHasFont(long pDoc);
}
