/*
 * EPUB engine built on a Readium Package. open loads the package and points the current location
 * at the first spine item. The web view's script later reports the real location and page through
 * setCurrentLocation and setPageInfo. Locations are JSON strings read by ReadiumLocation, and
 * every page operation maps them to a spine index, so each spine item counts as one page. Viewer
 * settings are kept here and pushed to the script through jsApi when it is set. Book infos combine
 * package fields with metadata read from the file's package document.
 */
package com.hw.cookie.ebookreader.engine.readium;

import com.hw.cookie.document.RmsdkErrorType;
import com.hw.cookie.document.metadata.Metadata2;
import com.hw.cookie.document.metadata.TypeMetadata;
import com.hw.cookie.document.model.Permissions;
import com.hw.cookie.ebookreader.engine.BookReader;
import com.hw.cookie.ebookreader.model.Annotation;
import com.hw.cookie.ebookreader.model.AnnotationFactory;
import com.hw.cookie.ebookreader.model.BookInfos;
import com.hw.cookie.ebookreader.model.Bookmark;
import com.hw.cookie.ebookreader.model.Margins;
import com.hw.cookie.ebookreader.model.NavigationItem;
import com.hw.cookie.ebookreader.model.SearchResult;
import com.ixrovel.android.reader.presenters.webview.readium.ReadiumJsApi;
import com.ixrovel.android.reader.presenters.webview.readium.ReadiumPageInfo;
import com.ixrovel.android.reader.views.Pagination;
import com.ixrovel.library.services.readerengines.ReaderSDK;
import com.ixrovel.utils.reader.EpubMetadataReader;

import org.json.JSONException;
import org.json.JSONObject;
import org.readium.sdk.android.Package;
import org.readium.sdk.android.SpineItem;
import org.readium.sdk.android.components.navigation.NavigationPoint;
import org.readium.sdk.android.launcher.model.ViewerSettings;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import logging.core.Logger;

/**
 * The Readium engine: the book's package (spine, manifest, table of contents) read from the EPUB,
 * shown by the reader's web view. The page itself is laid out by the web view's script, which
 * reports each open page back (setPageInfo / setCurrentLocation); this engine keeps that position
 * and turns page numbers and table of contents entries into locations (JSON objects with the spine
 * item's idref, see {@link ReadiumLocation}).
 */
public class ReadiumBookReader implements BookReader {

    /** How the book's pages are laid out. */
    public static final class RenditionSettings {
        public boolean isFixedLayout(Package pkg) {
            // Fixed layout means exactly the rendition layout "pre-paginated"; a null package
            // counts as reflowable.
            return pkg != null && "pre-paginated".equals(pkg.getRenditionLayout());
        }
    }

    public Package bookPackage;
    /**
     * Starts true and is volatile, so a read from another thread sees the latest value written by
     * open or closeDocument.
     */
    public volatile boolean closed = true;
    /** The reader script's API, once the web view is set up. */
    public ReadiumJsApi jsApi;
    private final RenditionSettings renditionSettings = new RenditionSettings();
    private final ViewerSettings viewerSettings = new ViewerSettings();
    /**
     * CLOSED until an open succeeds, and again after closeDocument.
     */
    private OpenMode openMode = OpenMode.CLOSED;
    /** The EPUB file opened last. */
    private String documentPath;
    /**
     * A JSON location string; its idref decides the spine index that page navigation works from.
     */
    private String currentLocation;
    /**
     * Null until the script reports a page; from then on getCurrentPageNumber uses it.
     */
    private ReadiumPageInfo pageInfo;
    private Pagination pagination;
    /**
     * Stored as given and also copied into the viewer settings by setFontSizeAndScale.
     */
    private int fontSize = 100;
    private int displayWidth;
    private int displayHeight;
    /**
     * Messages from failed opens; open clears it, so it describes only the last open.
     */
    private final List<String> errors = new ArrayList<>();

    @Override
    public OpenMode open(String documentPath, OpenMode mode) {
        // Cleared first, so a successful open leaves getLastError at ERROR_NONE.
        errors.clear();
        try {
            bookPackage = Package.open(documentPath);
            this.documentPath = documentPath;
            closed = false;
            openMode = mode;
            // With an empty spine the previous currentLocation is kept.
            if (!bookPackage.getSpineItems().isEmpty()) {
                currentLocation = ReadiumLocation.toJson(bookPackage.getSpineItems().get(0).getIdRef(), null);
            }
        } catch (IOException e) {
            Logger.error("Cannot open " + documentPath, e);
            errors.add(String.valueOf(e.getMessage()));
            // On failure, bookPackage, documentPath, closed and currentLocation keep their
            // previous values; only openMode and the error list change.
            openMode = OpenMode.CLOSED;
        }
        return openMode;
    }

    public RenditionSettings getRenditionSettings() {
        return renditionSettings;
    }

    public ViewerSettings getViewerSettings() {
        return viewerSettings;
    }

    /** Sends the viewer settings to the reader script. */
    public void applyViewerSettings() {
        if (jsApi != null) {
            // Without a script API the settings are only stored; they are sent only if this is
            // called again once jsApi is set.
            jsApi.updateSettings(viewerSettings);
        }
    }

    public void setPagination(Pagination pagination) {
        this.pagination = pagination;
    }

    /** Styles can't be changed while the book lays its pages out itself (fixed layout). */
    public boolean isStylingLocked() {
        return renditionSettings.isFixedLayout(bookPackage);
    }

    /** The page the reader script shows now. */
    public void setPageInfo(ReadiumPageInfo pageInfo) {
        this.pageInfo = pageInfo;
    }

    public String getCurrentLocation() {
        return currentLocation;
    }

    public void setCurrentLocation(String location) {
        this.currentLocation = location;
    }

    /** The reader state of the current location: {"idref": ..., "contentCFI": ...}. */
    public String getCurrentState() {
        ReadiumLocation location = new ReadiumLocation(currentLocation);
        try {
            // putOpt skips a null CFI, so a location without one gives only the idref; a
            // JSONException falls back to "{}".
            return new JSONObject().put("idref", location.idref).putOpt("contentCFI", location.cfi).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }

    /** A bookmark at the location (the current one when null). */
    public Annotation getAnnotationAt(String location) {
        Bookmark bookmark = AnnotationFactory.newBookmark();
        bookmark.location = location != null ? location : currentLocation;
        // The page number is the spine index plus one: the third spine item gives 3.0, and an
        // unknown location gives 0.
        bookmark.pageNumber = (float) getDisplayPageNumber(bookmark.location);
        return bookmark;
    }

    public SpineItem findSpineItem(String idref) {
        return bookPackage == null || idref == null ? null : bookPackage.getSpineItem(idref);
    }

    public SpineItem findSpineItemByHref(String href) {
        if (bookPackage != null) {
            for (SpineItem item : bookPackage.getSpineItems()) {
                // Matches the exact href or a longer href ending in "/" plus the item's href, so
                // "OEBPS/ch1.xhtml" finds an item "ch1.xhtml". The first match in spine order
                // wins.
                if (href.equals(item.getHref()) || href.endsWith("/" + item.getHref())) {
                    return item;
                }
            }
        }
        return null;
    }

    private int spineIndexOf(String location) {
        // Linear scan for the first spine item with the location's idref; -1 when there is no
        // book, no idref or no match.
        String idref = new ReadiumLocation(location).idref;
        if (bookPackage != null && idref != null) {
            List<SpineItem> spine = bookPackage.getSpineItems();
            for (int i = 0; i < spine.size(); i++) {
                if (idref.equals(spine.get(i).getIdRef())) {
                    return i;
                }
            }
        }
        return -1;
    }

    private boolean gotoSpineItem(int index) {
        if (bookPackage == null || index < 0 || index >= bookPackage.getSpineItems().size()) {
            return false;
        }
        // Moves to the start of the item: the new location has the idref but no CFI.
        currentLocation = ReadiumLocation.toJson(bookPackage.getSpineItems().get(index).getIdRef(), null);
        return true;
    }

    // ---- BookReader

    @Override
    public String getBookmarkTitle() {
        return bookPackage == null ? null : bookPackage.getTitle();
    }

    @Override
    public Bookmark createBookmark() {
        // The cast holds because getAnnotationAt always builds a Bookmark.
        return (Bookmark) getAnnotationAt(currentLocation);
    }

    @Override
    public void closeDocument() {
        // Only the flags change; bookPackage and the location stay, so later getters still read
        // the last book.
        closed = true;
        openMode = OpenMode.CLOSED;
    }

    @Override
    public boolean isDocumentClosed() {
        return closed;
    }

    @Override
    public boolean gotoLocation(String location) {
        // Only locations that ReadiumLocation accepts are taken, and the string is kept as given.
        if (!new ReadiumLocation(location).isValid()) {
            return false;
        }
        currentLocation = location;
        return true;
    }

    @Override
    public void gotoAnnotation(Annotation annotation) {
        gotoLocation(annotation.location);
    }

    @Override
    public void setFontSizeAndScale(int fontSize, int fontScale) {
        this.fontSize = fontSize;
        // Mirrored into the viewer settings, which reach the script only when applyViewerSettings
        // runs; fontScale is not used.
        viewerSettings.c = fontSize;
    }

    @Override
    public boolean hasCss() {
        return true;
    }

    @Override
    public boolean applyStyle(Margins margins, String stylesheet) {
        // Always reports no change; margins and stylesheet are not kept by this engine.
        return false;
    }

    @Override
    public Permissions getPermissions() {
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
        // Both sides are resolved to spine indexes; an unknown position (-1) never matches, even
        // when the current location is unknown too.
        return spineIndexOf(position) >= 0 && spineIndexOf(position) == spineIndexOf(currentLocation);
    }

    @Override
    public boolean isSameSpineItem(String firstRef, String secondRef) {
        // As with pages, two unknown refs do not count as the same item.
        return spineIndexOf(firstRef) >= 0 && spineIndexOf(firstRef) == spineIndexOf(secondRef);
    }

    @Override
    public String getPageStartPosition() {
        // Start and end are both the current location, because page bounds inside a spine item are
        // known only to the script.
        return currentLocation;
    }

    @Override
    public String getPageEndPosition() {
        return currentLocation;
    }

    @Override
    public String getIsbn() {
        return bookPackage == null ? null : bookPackage.getIsbn();
    }

    @Override
    public ReaderSDK getReaderSdk() {
        return ReaderSDK.READIUM;
    }

    @Override
    public List<String> getErrorMessages() {
        return errors;
    }

    @Override
    public boolean isPdfLayout() {
        // Treated as a PDF-like layout exactly when the book is fixed layout.
        return isStylingLocked();
    }

    @Override
    public RmsdkErrorType getLastError() {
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
        return openMode;
    }

    /** Searching is done by the reader script (see ReadiumSearchPresenter). */
    @Override
    public SearchResult search(String toFind, String startPos, String endPos, boolean matchCase) {
        return null;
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
        // Compares spine order only: two positions in the same item compare equal, and unknown
        // positions (-1) sort first.
        return Integer.compare(spineIndexOf(position1), spineIndexOf(position2));
    }

    @Override
    public String getTextBetween(String position1, String position2) {
        return null;
    }

    @Override
    public void clearRejectedText() {
    }

    /** The page of a location: its spine item's number (from 1), 0 when unknown. */
    @Override
    public double getDisplayPageNumber(String position) {
        return spineIndexOf(position) + 1;
    }

    @Override
    public void loadBookInfos(BookInfos bookInfos) {
        // With no package nothing is filled in; getBookInfos calls this only after a successful
        // open.
        if (bookPackage != null) {
            bookInfos.setTitle(bookPackage.getTitle());
            bookInfos.setSummary(bookPackage.getDescription());
            bookInfos.isbn = bookPackage.getIsbn();
            // Every metadata of the package document, as the Adobe engine reads it.
            EpubMetadataReader opf = new EpubMetadataReader(this);
            // Reads from documentPath, the file of the last successful open.
            opf.read(new File(documentPath));
            for (TypeMetadata type : TypeMetadata.values()) {
                // Each type is looked up under its package-document name; values for which
                // Metadata2.of returns null are dropped.
                for (String value : opf.getAll(metadataName(type))) {
                    Metadata2 metadata = Metadata2.of(type, value);
                    if (metadata != null) {
                        bookInfos.addMetadata(metadata);
                    }
                }
            }
        }
    }

    /** The package document's name of a metadata type ("" for the types it has none of). */
    private static String metadataName(TypeMetadata type) {
        switch (type) {
            case AUTHOR:
                return "creator";
            case TAG:
                return "subject";
            case PUBLISHER:
                return "publisher";
            case LANGUAGE:
                return "language";
            case SERIE:
                return "calibre:series";
            case SERIE_NUM:
                return "calibre:series_index";
            default:
                return "";
        }
    }

    @Override
    public BookInfos getBookInfos(String filePath) {
        BookInfos infos = new BookInfos();
        infos.setFilePath(filePath);
        // Leaves the book open as the current one, with openMode PARTIAL and the location at its
        // first spine item when the spine is not empty.
        if (open(filePath, OpenMode.PARTIAL) != OpenMode.CLOSED) {
            loadBookInfos(infos);
        }
        return infos;
    }

    @Override
    public int getFontSize() {
        return fontSize;
    }

    /** The open page's number, as the reader script last reported it. */
    @Override
    public double getCurrentPageNumber() {
        // Until the script reports a page, falls back to the spine-based number of the current
        // location.
        return pageInfo != null ? pageInfo.getPageNumber() : getDisplayPageNumber(currentLocation);
    }

    /** The package's table of contents, each entry located at its spine item (and element). */
    @Override
    public List<NavigationItem> getNavigationTable(NavigationTableType type) {
        List<NavigationItem> items = new ArrayList<>();
        // Only the TOC type is built; any other type gives an empty list.
        if (bookPackage != null && type == NavigationTableType.TOC) {
            addNavigationItems(bookPackage.getTableOfContents(), items);
        }
        return items;
    }

    private void addNavigationItems(List<NavigationPoint> points, List<NavigationItem> into) {
        for (NavigationPoint point : points) {
            String location = null;
            if (point.getContent() != null) {
                // Splits "chap.xhtml#sec2" into the file, used to find the spine item, and the
                // fragment, passed as the location's second part.
                String[] target = point.getContent().split("#", 2);
                SpineItem item = findSpineItemByHref(target[0]);
                // An entry whose file matches no spine item gets a null location and page -1.
                location = item == null ? null : ReadiumLocation.toJson(item.getIdRef(), target.length > 1 ? target[1] : null);
            }
            NavigationItem navigationItem = new NavigationItem(point.getTitle(), location, null,
                    location == null ? -1 : getDisplayPageNumber(location));
            List<NavigationItem> children = new ArrayList<>();
            // Children are built recursively into their own list and then attached, which keeps
            // the table's nesting and order.
            addNavigationItems(point.getChildren(), children);
            for (NavigationItem child : children) {
                navigationItem.addChild(child);
            }
            into.add(navigationItem);
        }
    }

    /** One page per spine item: the web view pages within an item itself. */
    @Override
    public int getTotalPages() {
        return bookPackage == null ? 0 : bookPackage.getSpineItems().size();
    }

    @Override
    public void gotoFirstPage() {
        gotoSpineItem(0);
    }

    @Override
    public boolean gotoNextPage() {
        // From an unknown location spineIndexOf gives -1, so next goes to item 0 and previous asks
        // for -2, which fails.
        return gotoSpineItem(spineIndexOf(currentLocation) + 1);
    }

    @Override
    public void gotoPage(double position) {
        // One-based: page 1 is spine item 0, and the fraction is truncated.
        gotoSpineItem((int) position - 1);
    }

    @Override
    public boolean gotoPreviousPage() {
        return gotoSpineItem(spineIndexOf(currentLocation) - 1);
    }

    @Override
    public boolean hasNavigationTable(NavigationTableType type) {
        // Builds the whole table just to check whether it is empty.
        return !getNavigationTable(type).isEmpty();
    }

    @Override
    public boolean hasNextPage() {
        // From an unknown location, -1 + 1 = 0, so this is true whenever the spine is not empty.
        return spineIndexOf(currentLocation) + 1 < getTotalPages();
    }

    @Override
    public boolean hasPreviousPage() {
        return spineIndexOf(currentLocation) > 0;
    }

    @Override
    public OpenMode getOpenMode() {
        return openMode;
    }

    @Override
    public void setResourceFolder(String folder) {
    }

    @Override
    public void setCssFolder(String folder) {
    }

    @Override
    public void setDisplayAttributes(int width, int height, int bpp) {
        displayWidth = width;
        // Only stored; bpp is not used.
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
        // Reflowable exactly when the book is not fixed layout; with no package it counts as
        // reflowable.
        return !isStylingLocked();
    }

    @Override
    public void setReflow(boolean reflow) {
    }
}
