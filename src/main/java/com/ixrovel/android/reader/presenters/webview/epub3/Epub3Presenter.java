/*
 * Reading session for EPUB 3 books shown in a Readium web view. The constructor builds the
 * sub-presenters through factory methods that subclasses may override; the web view fragment, page
 * view and pagination are handed in later through setters. Jumps made in the engine become
 * open-page requests for the web view. Page-change reports from the web view clear the loading
 * flag and store the reading position, which getCurrentAnnotation then moves to the current
 * location. No page models or page windows are built here.
 */
package com.ixrovel.android.reader.presenters.webview.epub3;

import android.graphics.Bitmap;

import com.hw.cookie.ebookreader.engine.BookReader;
import com.hw.cookie.ebookreader.engine.readium.ReadiumBookReader;
import com.hw.cookie.ebookreader.engine.readium.ReadiumLocation;
import com.hw.cookie.ebookreader.model.Annotation;
import com.hw.cookie.synchro.service.SynchroService;
import com.ixrovel.android.library.callbacks.LibraryComponent;
import com.ixrovel.android.prefs.ReaderPreferenceManager;
import com.ixrovel.android.reader.actions.CancellableTask;
import com.ixrovel.android.reader.activities.BookOpenCommand;
import com.ixrovel.android.reader.activities.Epub3WebViewFragment;
import com.ixrovel.android.reader.paging.PageWindow;
import com.ixrovel.android.reader.presenters.AudioPresenter;
import com.ixrovel.android.reader.presenters.HighlightPresenter;
import com.ixrovel.android.reader.presenters.TocPresenter;
import com.ixrovel.android.reader.presenters.webview.readium.ReadiumPageInfo;
import com.ixrovel.android.reader.presenters.webview.readium.ReadiumStorageManager;
import com.ixrovel.android.reader.views.PageView;
import com.ixrovel.android.reader.views.Pagination;
import com.ixrovel.android.reader.views.ReaderView;
import com.ixrovel.android.reader.views.readium.ReadiumReaderView;
import com.ixrovel.library.services.readerengines.ReaderSDK;
import com.ixrovel.bookmarks.Bookmark2;
import com.ixrovel.pages.PageModel;

import org.readium.sdk.android.Package;
import org.readium.sdk.android.SpineItem;
import org.readium.sdk.android.launcher.model.OpenPageRequest;
import org.readium.sdk.android.launcher.model.Page;

import java.util.List;

/**
 * The reading session of a book shown in a web view (EPUB 3 through Readium): the page is laid
 * out by the web view's script, which reports the open pages back ({@code onPaginationChanged} of
 * the subclasses); this presenter keeps the position, opens pages through the web view fragment
 * and holds the web family's sub-presenters, each made by a factory method its subclass may
 * override.
 */
public abstract class Epub3Presenter extends com.ixrovel.android.reader.presenters.ReaderPresenter {

    /** A screenshot of the page is shown while the user swipes. */
    public volatile boolean screenshotVisible;
    /**
     * volatile like screenshotVisible, so a change made on one thread is seen by the others.
     */
    public volatile boolean swipeInProgress;
    /** Start speaking once the next pagination event has come. */
    public boolean speakAfterPagination;
    /** The location of the last pagination event. */
    public String lastLocation;
    /**
     * pagination, webViewFragment and pageView stay null until their setters are called after
     * construction.
     */
    public Pagination pagination;
    public Epub3WebViewFragment<?> webViewFragment;
    public PageView pageView;
    /** The book's stored data for the page scripts (local storage, recordings). */
    public ReadiumStorageManager storageProvider;
    private Bitmap pageSeparator;
    /**
     * True until the first page-change report. While it is set, getCurrentAnnotation leaves
     * positions at their stored location.
     */
    private volatile boolean loading = true;

    protected Epub3Presenter(LibraryComponent library, ReaderView readerView, BookOpenCommand openCommand,
                             ReaderPreferenceManager preferences, ReaderSDK readerSdk) {
        super(library, readerView, openCommand, preferences, readerSdk);
        tocPresenter = new DefaultEpub3TocPresenter(this);
        // These factories run inside the superclass constructor, so an override that reads a field
        // of its own subclass sees it not yet initialized.
        themePresenter = createThemePresenter(readerView);
        annotationPresenter = createBoxPresenter();
        // This must run after annotationPresenter is assigned, because this factory passes
        // annotationPresenter to the highlight presenter.
        highlightPresenter = createAnnotationPresenter();
        searchPresenter = createSearchPresenter();
        downgradedSearchPresenter = createSelectionPresenter();
        ttsPresenter = createAudioPresenter(readerView);
        storageProvider = new ReadiumStorageManager(bookInfos, getStoredFileService());
    }

    // ---- sub-presenters of the family (the page's script does the work by default)

    protected abstract Epub3ThemePresenter createThemePresenter(ReaderView readerView);

    /**
     * Each default factory builds the base class of its family; override a factory to supply a
     * subclass.
     */
    protected Epub3BoxPresenter createBoxPresenter() {
        return new Epub3BoxPresenter(this);
    }

    protected Epub3HighlightPresenter createAnnotationPresenter() {
        return new Epub3HighlightPresenter(this, annotationPresenter);
    }

    protected Epub3SearchPresenter createSearchPresenter() {
        return new Epub3SearchPresenter(this);
    }

    protected Epub3SearchStrategy createSelectionPresenter() {
        return new Epub3SearchStrategy(this);
    }

    protected AudioPresenter createAudioPresenter(ReaderView readerView) {
        return new AudioPresenter(readerView, this);
    }

    public TocPresenter getTableOfContentsPresenter() {
        return tocPresenter;
    }

    @Override
    public HighlightPresenter getHighlightPresenter() {
        return highlightPresenter;
    }

    /** The presenter of the boxes of the annotations on the page. */
    public final Epub3BoxPresenter getBoxesPresenter() {
        return (Epub3BoxPresenter) annotationPresenter;
    }

    // ---- engine and web view

    @Override
    public ReadiumBookReader getBookReader() {
        // Throws ClassCastException if engine is not a ReadiumBookReader; openDocument refuses any
        // other kind of reader.
        return (ReadiumBookReader) engine;
    }

    public final ReadiumBookReader getEngine() {
        return getBookReader();
    }

    public final Package getBookPackage() {
        // Null until an engine exists, so callers must handle a book that is not yet open.
        return engine == null ? null : getBookReader().bookPackage;
    }

    public final SpineItem getCurrentSpineItem() {
        Package pkg = getBookPackage();
        // Null without a package; otherwise the spine item named by the idref of the current
        // location.
        return pkg == null ? null : pkg.getSpineItem(new ReadiumLocation(getBookReader().getCurrentLocation()).idref);
    }

    /** Where the stored files of the book's pages (recordings) are synchronised. */
    public final SynchroService getStoredFileService() {
        return library.getSynchroService();
    }

    public final ReadiumReaderView getReaderController() {
        return (ReadiumReaderView) readerView;
    }

    public final void setWebViewFragment(Epub3WebViewFragment<?> fragment) {
        this.webViewFragment = fragment;
    }

    public final void setPageView(PageView pageView) {
        this.pageView = pageView;
    }

    public final void setPagination(Pagination pagination) {
        this.pagination = pagination;
    }

    /** The image drawn between two pages of a spread. */
    public final void setPageSeparator(Bitmap separator) {
        this.pageSeparator = separator;
    }

    public final boolean isLoading() {
        return loading;
    }

    @Override
    protected boolean openDocument(BookReader reader, String path) {
        // A reader of another kind is never opened. A Readium open is asked in complete mode and
        // accepted if it reached at least partial.
        return reader instanceof ReadiumBookReader
                && reader.open(path, BookReader.OpenMode.COMPLETE).atLeast(BookReader.OpenMode.PARTIAL);
    }

    /** Makes the web view (reflowable or fixed layout) once the package is read. */
    @Override
    protected void onBookOpened() {
        super.onBookOpened();
        // The flag is copied before posting, so the web view is made with the mode in force now
        // even if reflowMode changes before the host runs the code.
        final boolean reflowable = reflowMode;
        runOnHost(() -> getReaderController().createReadiumWebView(reflowable));
    }

    @Override
    protected int getMaxPageCount() {
        return getPageCount();
    }

    // ---- positions

    /** An annotation (bookmark) at the position shown. */
    public final Annotation getCurrentAnnotation() {
        // The stored position comes first. If there is none and an engine exists, one is built at
        // the initial location.
        Annotation position = getReadingState().lastPosition;
        if (position == null && engine != null) {
            position = getBookReader().getAnnotationAt(getInitialLocation());
        }
        // While loading, the position is returned as found; afterwards it is moved to the current
        // location. Because lastPosition is this same object, the stored position is updated too.
        if (position != null && engine != null && !loading) {
            applyAnnotation(position);
        }
        return position;
    }

    /** Puts the position shown into the annotation. */
    public void applyAnnotation(Annotation position) {
        // Only location is overwritten; the annotation's other fields stay as they were.
        position.location = getBookReader().getCurrentLocation();
    }

    /** Opens the page of a request in the web view. */
    protected void openPage(OpenPageRequest request) {
        // webViewFragment is used directly, so setWebViewFragment must have been called first.
        webViewFragment.gotoLocation(request);
    }

    /** The engine moved (a page number, a table of contents entry): the web view follows. */
    @Override
    protected void refreshAfterJump() {
        final ReadiumLocation location = new ReadiumLocation(getBookReader().getCurrentLocation());
        // The location is parsed before posting, so the request uses the position at this moment.
        // The request is built from the idref and the CFI when the location has a CFI, and from
        // the idref and the element id otherwise.
        runOnHost(() -> openPage(location.cfi != null ? OpenPageRequest.a(location.idref, location.cfi)
                : OpenPageRequest.b(location.idref, location.elementId)));
    }

    /** The pages the web view shows changed: the table of contents follows. */
    protected void onOpenPagesChanged(List<Page> openPages, ReadiumPageInfo pageInfo) {
        updateToc(openPages, pageInfo);
    }

    protected void updateToc(List<Page> openPages, ReadiumPageInfo pageInfo) {
    }

    /** A new page is shown: the position is kept and the view updated. */
    protected void onPageChanged(Page page, ReadiumPageInfo pageInfo, String location, boolean changed) {
        // Cleared first, so positions can be applied from now on.
        loading = false;
        // The annotation at the reported location replaces the stored position on every report,
        // whether or not the page changed.
        getReadingState().lastPosition = getBookReader().getAnnotationAt(location);
        if (changed) {
            readerView.onPageChanged();
        }
    }

    /**
     * Invalidates the menu, and shows the page, the page count and the chapter on the page slider
     * (the flag asks for its range too: it is set with the position in either case).
     */
    public final void refreshPageState(boolean refreshSliderMoveMax) {
        readerView.invalidateMenu();
        if (pageSeekBar != null) {
            BookReader reader = getBookReader();
            // If the page number is fractional, the cast drops the fraction: 12.7 becomes 12.
            int page = (int) reader.getCurrentPageNumber();
            pageSeekBar.onPositionChanged(page, reader.getTotalPages());
            // The chapter is looked up for that page. The callback gives the slider the entry's
            // title, or null when there is no entry, and whether pages exist before and after.
            getNavigationPresenter().findTocEntry(page, (found, entry) -> pageSeekBar.onChapterChanged(
                    entry != null ? entry.getTitle() : null, reader.hasPreviousPage(), reader.hasNextPage()));
        }
    }

    public final void updateProgress(boolean refreshSliderMoveMax, int delay) {
        refreshPageState(refreshSliderMoveMax);
    }

    /** Hides the bars and the highlight panel (the views' hideHighlightPanel); no caller shows them. */
    public final void setToolbarVisible(boolean visible, int delay) {
        if (!visible) readerView.hideHighlightPanel();
    }

    /** A new page is loading: the picture of the page shown (for swipes) is stale. */
    public final void dropBitmapFromPageModel() {
        Bookmark2 page = getCurrentPageModel();
        // Nothing happens when no page model is current.
        if (page != null) {
            page.bitmap = null;
        }
    }

    // ---- display

    /** Shows the connection error toast; the web view lays the page out again when forced. */
    public final void refreshDisplay(boolean force) {
        readerView.showConnectionErrorToast();
        if (force) {
            refreshLayout();
        }
    }

    /** Lays the page out again (nothing by default). */
    protected CancellableTask refreshLayout() {
        return null;
    }

    /** The display size or the theme changed. */
    public void onDisplayChanged() {
        // onDisplayChanged and onDisplaySettingsChanged do the same thing: they reapply the
        // engine's viewer settings.
        getBookReader().applyViewerSettings();
    }

    public void onDisplaySettingsChanged() {
        getBookReader().applyViewerSettings();
    }

    public void onTextZoomChanged(int textZoom) {
        // The zoom is only stored in the viewer settings and is not applied here;
        // applyViewerSettings, as called from onDisplaySettingsChanged, applies it.
        getBookReader().getViewerSettings().c = textZoom;
    }

    public void turnPageRight() {
        nextChapter();
    }

    public void turnPageLeft() {
        previousChapter();
    }

    /** A turn to the left page begins / ends (nothing by default). */
    public void onOpenPageLeftStart() {
    }

    public void onOpenPageLeftEnd() {
    }

    public final void showTableOfContents() {
        runOnHost(readerView::showLockView);
    }

    public final void showProgress() {
        runOnHost(readerView::refreshAnnotationsPanel);
    }

    // ---- page models: the web view draws its pages itself

    @Override
    public PageModel requestPage(int index) {
        return null;
    }

    @Override
    public void pushPageModel(PageModel pageModel) {
    }

    @Override
    public boolean isPageValid(PageModel pageModel) {
        // Any non-null model is valid.
        return pageModel != null;
    }

    @Override
    public PageWindow createPageWindow() {
        return null;
    }
}
