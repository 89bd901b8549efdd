/*
 * The contract each reader engine fulfils for a single open book. It covers opening, moving
 * between pages and positions, comparing positions and reading the text between them, searching,
 * styling and laying out pages, and checking or spending rights. Positions travel as strings and
 * are compared through comparePositions. OpenMode records how far an open got, so a metadata-only
 * PARTIAL open can be told apart from a full one.
 */
package com.hw.cookie.ebookreader.engine;

import com.hw.cookie.document.RmsdkErrorType;
import com.hw.cookie.document.model.Permissions;
import com.hw.cookie.ebookreader.model.Annotation;
import com.hw.cookie.ebookreader.model.BookInfos;
import com.hw.cookie.ebookreader.model.Bookmark;
import com.hw.cookie.ebookreader.model.Margins;
import com.hw.cookie.ebookreader.model.NavigationItem;
import com.hw.cookie.ebookreader.model.SearchResult;
import com.ixrovel.library.services.readerengines.ReaderSDK;

import java.util.List;

/** A reader engine with one open book: paging, positions, search, styles and the book's rights. */
public interface BookReader {

    /** How far a book was opened; {@link #getId()} is the engine's value. */
    enum OpenMode {
        CLOSED(0),
        /** Opened for its metadata only. */
        PARTIAL(1),
        COMPLETE(2);

        /**
         * The ids are ordered so that atLeast can compare numbers. A new mode must get an id that
         * keeps this order.
         */
        private final int id;

        OpenMode(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

        /** True when opened at least as far as the given mode. */
        public boolean atLeast(OpenMode mode) {
            // Example: PARTIAL.atLeast(COMPLETE) checks 1 >= 2, which is false.
            // COMPLETE.atLeast(PARTIAL) is true, and CLOSED reaches only CLOSED.
            return id >= mode.id;
        }
    }

    /** The navigation tables a book can have. */
    enum NavigationTableType {
        TOC,
        PAGE_LIST
    }

    /** Opens the book at that path, as far as the mode says; CLOSED when it could not. */
    OpenMode open(String documentPath, OpenMode openMode);

    String getBookmarkTitle();

    Bookmark createBookmark();

    void closeDocument();

    boolean isDocumentClosed();

    boolean gotoLocation(String location);

    void gotoAnnotation(Annotation annotation);

    void setFontSizeAndScale(int fontSize, int fontScale);

    boolean hasCss();

    boolean applyStyle(Margins margins, String stylesheet);

    Permissions getPermissions();

    Permissions getPermissionsFor(Permissions.Type type);

    void consumePermission(Permissions.Type type);

    boolean hasPermission(Permissions.Type type);

    boolean isOnCurrentPage(Annotation annotation);

    /** An annotation is shown by the engine it was made with (told by its sdk or its location's form). */
    default boolean canDisplay(Annotation annotation) {
        // Either test is enough: the SDK stored on the annotation, or the SDK that
        // Annotation.readerSdkOf derives from its location. So an annotation with no stored SDK
        // can still pass when its location has this engine's form.
        return annotation.getReaderSdk() == getReaderSdk() || Annotation.readerSdkOf(annotation.location) == getReaderSdk();
    }

    boolean isPositionOnPage(String position);

    boolean isSameSpineItem(String firstRef, String secondRef);

    String getPageStartPosition();

    String getPageEndPosition();

    String getIsbn();

    ReaderSDK getReaderSdk();

    List<String> getErrorMessages();

    boolean isPdfLayout();

    RmsdkErrorType getLastError();

    List<String> getAllErrorMessages();

    List<RmsdkErrorType> getAllErrorTypes();

    OpenMode onDocumentOpened();

    SearchResult search(String toFind, String startPos, String endPos, boolean matchCase);

    void disableSearch();

    void setSearchEnabled(boolean enabled);

    void setRenderEnabled(boolean enabled);

    void setColumnCount(int count);

    int comparePositions(String position1, String position2);

    String getTextBetween(String position1, String position2);

    void clearRejectedText();

    double getDisplayPageNumber(String position);

    /** Reads the book's title, authors, summary... from its file into the book. */
    void loadBookInfos(BookInfos bookInfos);

    BookInfos getBookInfos(String filePath);

    int getFontSize();

    double getCurrentPageNumber();

    List<NavigationItem> getNavigationTable(NavigationTableType type);

    int getTotalPages();

    void gotoFirstPage();

    boolean gotoNextPage();

    /**
     * Page numbers are doubles throughout, matching getCurrentPageNumber and getDisplayPageNumber.
     */
    void gotoPage(double position);

    boolean gotoPreviousPage();

    boolean hasNavigationTable(NavigationTableType type);

    boolean hasNextPage();

    boolean hasPreviousPage();

    OpenMode getOpenMode();

    void setResourceFolder(String folder);

    void setCssFolder(String folder);

    void setDisplayAttributes(int width, int height, int bpp);

    int getDisplayWidth();

    int getDisplayHeight();

    boolean isReflowable();

    void setReflow(boolean reflow);
}
