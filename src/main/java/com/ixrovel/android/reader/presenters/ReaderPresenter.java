/*
 * Engine work goes through startTask onto one worker thread, so opening, jumps, font changes and
 * reloads run one at a time in the order asked. Each ends by reaching the view on the host thread
 * through runOnHost. openBook is the entry point: it picks an engine, opens the file, applies the
 * initial location, loads annotations and the table of contents, then flags the session as loaded.
 * Page models live in pageModelCache, which the eventBus shares; invalidatePages clears it and
 * resets the page window when the layout changes. close sets closed so no new task starts, stops
 * both executors and closes the engine once they have ended.
 */
package com.ixrovel.android.reader.presenters;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.hw.cookie.ebookreader.engine.BookReader;
import com.hw.cookie.ebookreader.model.Annotation;
import com.hw.cookie.ebookreader.model.AnnotationFactory;
import com.hw.cookie.ebookreader.model.AnnotationKind;
import com.hw.cookie.ebookreader.model.BookInfos;
import com.hw.cookie.ebookreader.model.Highlight;
import com.hw.cookie.ebookreader.model.PageTile;
import com.hw.cookie.ebookreader.model.RenderMode;
import com.hw.cookie.ebookreader.model.displayoptions.DisplayOptions;
import com.hw.jpaper.util.PRectangle;
import com.ixrovel.android.cloud.services.BackgroundSyncService;
import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.android.library.callbacks.LibraryComponent;
import com.ixrovel.android.library.services.readerengines.AndroidReaderEngineProvider;
import com.ixrovel.android.prefs.activities.ManageDrmAccountsActivity;
import com.hw.cookie.ebookreader.engine.bitmap.BitmapBookReader;
import com.ixrovel.android.library.util.ActivityWrapper;
import com.ixrovel.android.prefs.ReaderPreferenceManager;
import com.ixrovel.android.reader.actions.CancellableTask;
import com.ixrovel.android.reader.activities.BookOpenCommand;
import com.ixrovel.android.reader.model.BookmarkRegistry;
import com.ixrovel.android.reader.model.PageModelCache;
import com.ixrovel.android.reader.model.TouchInfo;
import com.ixrovel.android.reader.paging.PageNavigator;
import com.ixrovel.android.reader.paging.PageWindow;
import com.ixrovel.android.reader.paging.PageWindowProvider;
import com.ixrovel.android.reader.views.PageSeekBarController;
import com.ixrovel.android.reader.views.ReaderView;
import com.ixrovel.bookmarks.Bookmark2;
import com.ixrovel.drm.lcp.LcpHelper;
import com.ixrovel.drm.lcp.LcpStatus;
import com.ixrovel.drm.lcp.status.StatusInfo;
import com.ixrovel.library.app.AppComponent;
import com.ixrovel.library.services.readerengines.ReaderSDK;
import com.ixrovel.pages.PageModel;
import com.ixrovel.util.StringResolver;

import org.readium.sdk.lcp.License;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import logging.core.Logger;

/**
 * The reading session of one book: holds the book, its engine and the sub-presenters (theme,
 * highlights, annotations, search, text-to-speech, table of contents, crop, sharing), runs engine
 * work on a background task queue and posts view work to the host (UI) thread. Each engine family
 * supplies its subclass: bitmap pages ({@code PageRenderPresenter}) or web pages
 * ({@code Epub3Presenter}).
 */
public abstract class ReaderPresenter implements PageWindowProvider {

    /** Receives the block (column, image) found under a double tap. */
    public interface BlockListener {
        void onBlockFound(PRectangle block);
    }

    /** Keeps the presenter for tasks that outlive a view (saving the view state). */
    public static final class Holder {
        public final ReaderPresenter presenter;

        public Holder(ReaderPresenter presenter) {
            this.presenter = presenter;
        }
    }

    /** What the reader knows of an LCP book's new version (from its status document). */
    public static final class LcpState {
        public StatusInfo status;

        /** A new version exists when the status document links to a publication. */
        public boolean hasUpdate(BookInfos book) {
            // False while no status document has been read (status null) or no book is given, e.g.
            // before the first check.
            return book != null && status != null && status.publicationLink != null;
        }
    }

    /** Display state of the open document. */
    public static final class DocumentState {
        public DisplayOptions displayOptions = new DisplayOptions();
        /** Set when the layout must be redone on the next reload (new configuration). */
        public boolean refreshRequired;
        /**
         * Package-private with no setter in this class; getRenderParameters returns null until
         * something in the package sets it.
         */
        RenderMode renderMode;

        public RenderMode getRenderParameters() {
            return renderMode;
        }
    }

    /** Where the reader stands: the last position shown and the swipe offset of a web page. */
    public static final class ReadingState {
        public Annotation lastPosition;
        public int swipeOffset;
    }

    /**
     * Bound to the main looper, so posted work runs on the UI thread whichever thread posts it.
     */
    private final Handler host = new Handler(Looper.getMainLooper());
    /**
     * One worker thread: tasks run one after another in submission order and never overlap each
     * other.
     */
    private final ExecutorService tasks = Executors.newSingleThreadExecutor();
    /**
     * A thread of its own for delayed and periodic work, apart from tasks, so scheduled commands
     * can run while a queued engine task is running.
     */
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    /**
     * close takes it to set closed.
     */
    protected final Object lock = new Object();

    protected final LibraryComponent library;
    protected ReaderView readerView;
    public final BookOpenCommand openCommand;
    public ReaderPreferenceManager preferences;
    public final ReaderSDK readerSdk;
    public final StringResolver strings;

    public BookInfos bookInfos;
    /** The engine of the open book, null until it is opened. */
    public BookReader engine;

    /**
     * Set on the task thread by openBook and read from the host, hence volatile; initialized turns
     * true only after the table of contents is reloaded.
     */
    public volatile boolean initialized;
    public volatile boolean bookLoaded;
    /**
     * Once true it never goes back: startTask then submits nothing.
     */
    private volatile boolean closed;
    public boolean cssEnabled;
    public boolean dayMode = true;
    /** Styles apply to the open page without reloading the book. */
    public boolean liveStyling;
    public boolean darkModeNeedsReload;
    public boolean fixedLayout;
    public boolean reflowMode;
    public boolean twoPagesMode;
    public boolean doublePage;
    public boolean positionRestored;
    private boolean dirty;
    private boolean selectionMode;
    public int screenWidth;
    public int screenHeight;

    /** Run by the dialog's button; afterDialogAction once it is gone. */
    public Runnable dialogAction;
    public Runnable afterDialogAction;

    public LcpHelper lcpHelper;
    public License lcpLicense;
    public LcpStatus lcpStatus;
    public final LcpState lcpState = new LcpState();
    /**
     * The same object as lcpState under a second name; a change through either is seen through
     * both.
     */
    public final LcpState versionChecker = lcpState;

    protected ThemePresenter themePresenter;
    protected HighlightPresenter highlightPresenter;
    protected AnnotationPresenter annotationPresenter;
    protected SearchPresenter searchPresenter;
    protected DowngradedSearchPresenter downgradedSearchPresenter;
    protected AudioPresenter ttsPresenter;
    protected TocPresenter tocPresenter;
    protected CroppedPagePresenter cropPresenter;
    public GroupSharePresenter sharingPresenter;
    /**
     * getCurrentPageIndex falls back to the engine's page while this is null.
     */
    protected PageNavigator layout;
    /**
     * Created on first use by getPageWindow; invalidatePages resets it but keeps the instance.
     */
    protected PageWindow pageWindow;
    protected final PageModelCache pageModelCache = new PageModelCache();
    /**
     * Built over the same pageModelCache, so it sees every model put there.
     */
    protected final BookmarkRegistry eventBus = new BookmarkRegistry(pageModelCache);
    protected PageSeekBarController pageSeekBar;
    protected Object annotationsPanel;

    private final DocumentState documentState = new DocumentState();
    private final ReadingState readingState = new ReadingState();
    /**
     * ArrayDeque rejects null, so a null location cannot be pushed.
     */
    private final Deque<String> history = new ArrayDeque<>();

    /**
     * Only the table-of-contents and sharing presenters are built here; theme, highlight,
     * annotation, search, speech and crop stay null until a subclass sets them, and their getters
     * return null until then.
     */
    protected ReaderPresenter(LibraryComponent library, ReaderView readerView, BookOpenCommand openCommand,
                              ReaderPreferenceManager preferences, ReaderSDK readerSdk) {
        this.library = library;
        this.readerView = readerView;
        this.openCommand = openCommand;
        this.preferences = preferences;
        this.readerSdk = readerSdk;
        // The string resolver is the application instance.
        this.strings = BookariApplication.getInstance();
        if (openCommand != null) {
            // Without a command, bookInfos stays null until setBook.
            this.bookInfos = openCommand.bookInfos;
        }
        this.tocPresenter = new TocPresenter(this);
        this.sharingPresenter = new GroupSharePresenter(this);
    }

    // ---- engine family hooks

    /** Page models kept around the current page. */
    protected abstract int getMaxPageCount();

    /** Asks for the page model of an index; null while it is being made. */
    public abstract PageModel requestPage(int index);

    public abstract void pushPageModel(PageModel pageModel);

    public abstract boolean isPageValid(PageModel pageModel);

    public abstract PageWindow createPageWindow();

    public abstract HighlightPresenter getHighlightPresenter();

    // ---- collaborators

    public final AppComponent getAppComponent() {
        return library;
    }

    public final LibraryComponent getLibrary() {
        return library;
    }

    public ReaderView getReaderView() {
        return readerView;
    }

    public final ReaderView getView() {
        return readerView;
    }

    public BookReader getBookReader() {
        return engine;
    }

    public final Activity getActivity() {
        return getActivityWrapper().getActivity();
    }

    public final ActivityWrapper getActivityWrapper() {
        // readerView must be set, since the wrapper is reached through its chrome.
        return readerView.getReaderChrome().getNavigationClient();
    }

    public final ThemePresenter getThemePresenter() {
        return themePresenter;
    }

    public final AnnotationPresenter getAnnotationPresenter() {
        return annotationPresenter;
    }

    public final SearchPresenter getSearchPresenter() {
        return searchPresenter;
    }

    /** The search of the bitmap engines (results listed and selected one by one). */
    public final DowngradedSearchPresenter getSearchController() {
        return downgradedSearchPresenter;
    }

    /** The selection and its highlight colour are the highlight presenter's. */
    public final HighlightPresenter getSelectionPresenter() {
        return getHighlightPresenter();
    }

    public final AudioPresenter getTtsPresenter() {
        return ttsPresenter;
    }

    public final TocPresenter getNavigationPresenter() {
        return tocPresenter;
    }

    public final CroppedPagePresenter getCropPresenter() {
        return cropPresenter;
    }

    /** Visits every page model in use, to apply a change to them all. */
    public final BookmarkRegistry getEventBus() {
        return eventBus;
    }

    public final PageModelCache getPageModelCache() {
        return pageModelCache;
    }

    public final PageNavigator getPageNavigator() {
        return layout;
    }

    @Override
    public final PageWindow getPageWindow() {
        // Created once and then reused; later calls return the same window.
        if (pageWindow == null) {
            pageWindow = createPageWindow();
        }
        return pageWindow;
    }

    public final DocumentState getSettings() {
        return documentState;
    }

    public final ReadingState getReadingState() {
        return readingState;
    }

    /** The positions visited before a jump (link, search result), most recent first. */
    public final Deque<String> getHistory() {
        return history;
    }

    /** What the reader session records of this book (its title, for crash reports). */
    public Object getSessionInfo() {
        return bookInfos == null ? null : bookInfos.getTitle();
    }

    public final void setBook(BookInfos book) {
        this.bookInfos = book;
    }

    public final void setPageSeekBar(PageSeekBarController pageSeekBar) {
        this.pageSeekBar = pageSeekBar;
    }

    public final void setAnnotationsPanel(Object panel) {
        this.annotationsPanel = panel;
    }

    public final void setViewSize(int width, int height) {
        this.screenWidth = width;
        this.screenHeight = height;
    }

    public final void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public final boolean isDirty() {
        return dirty;
    }

    public final boolean isClosed() {
        return closed;
    }

    public final boolean isActive() {
        // True from construction on, before any book is open; only close turns it false.
        return !closed;
    }

    public final boolean isSelectionMode() {
        return selectionMode;
    }

    public final boolean isFixedLayout() {
        return fixedLayout;
    }

    /** Pages are turned one by one (not scrolled). */
    public final boolean isPageMode() {
        return !reflowMode;
    }

    // ---- threads

    /** Runs on the host (UI) thread, at once when already there. */
    public final void runOnHost(Runnable runnable) {
        // On the main thread the runnable runs at once, so the caller sees its effects when this
        // returns; from any other thread it is queued.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            host.post(runnable);
        }
    }

    public final void post(Runnable runnable) {
        // Always queued, even on the host thread, so it runs after the current message has
        // finished.
        host.post(runnable);
    }

    public final void postDelayed(Runnable runnable, long delayMillis) {
        host.postDelayed(runnable, delayMillis);
    }

    /** Runs the command on the presenter's task queue; the returned task cancels it. */
    public final CancellableTask startTask(String name, Runnable command) {
        Logger.debug("startTask: " + name);
        FutureTask task = new FutureTask(name);
        // Once closed, nothing is submitted and the returned task has no future; cancelling it
        // only marks it cancelled.
        if (!closed) {
            task.future = tasks.submit(command);
        }
        return task;
    }

    public final CancellableTask queueTask(String name, Runnable command) {
        // queueTask, postTask and scheduleTask all go to the same single worker, so their commands
        // keep submission order.
        return startTask(name, command);
    }

    public final CancellableTask postTask(String name, Runnable command) {
        return startTask(name, command);
    }

    public final CancellableTask scheduleTask(String name, Runnable command) {
        return startTask(name, command);
    }

    /** Runs the command on the task queue after the delay, then every period when it is positive. */
    protected final CancellableTask schedule(long delayMillis, long periodMillis, Runnable command) {
        FutureTask task = new FutureTask("scheduled");
        // With a 500 ms delay and period 0 the command runs once after half a second; with a 1000
        // ms period it repeats every second after the first run, and a run that throws ends the
        // repeats, as with ScheduledExecutorService.
        task.future = periodMillis > 0
                ? scheduler.scheduleAtFixedRate(command, delayMillis, periodMillis, TimeUnit.MILLISECONDS)
                : scheduler.schedule(command, delayMillis, TimeUnit.MILLISECONDS);
        return task;
    }

    public final void execute(Runnable command) {
        // The class name serves only as the task's name in the debug log.
        startTask(command.getClass().getSimpleName(), command);
    }

    /**
     * Ties a CancellableTask to the Future returned by the executor, so one cancel call stops
     * both.
     */
    private static final class FutureTask extends CancellableTask {
        Future<?> future;

        FutureTask(String name) {
            this.name = name;
        }

        @Override
        public void cancel() {
            // The base task is marked first; then cancel(true) interrupts the command if it is
            // already running, or drops it if it is still queued.
            super.cancel();
            if (future != null) {
                future.cancel(true);
            }
        }
    }

    // ---- navigation

    public final void goToLocation(String location) {
        gotoLocation(location);
    }

    /** Opens the book at a position (a location string of the engine). */
    public void gotoLocation(final String location) {
        startTask("GotoLocationTask", () -> {
            // Does nothing before an engine exists; the view is refreshed only when the engine
            // reports the location was reached.
            if (engine != null && engine.gotoLocation(location)) {
                refreshAfterJump();
            }
        });
    }

    /** Opens a page, counted from 1. */
    public final void goToPage(int page) {
        // Example: page 5 becomes index 4, which gotoPage hands back to the engine as 5.
        gotoPage(page - 1);
    }

    /** Opens a page, counted from 0. */
    public void gotoPage(final int pageIndex) {
        startTask("GotoPageTask", () -> {
            if (engine != null) {
                // The engine counts pages from 1, so index 0 is engine page 1; the view is
                // refreshed whatever the engine does with the request.
                engine.gotoPage(pageIndex + 1);
                refreshAfterJump();
            }
        });
    }

    public void nextChapter() {
        startTask("NextPageTask", () -> {
            // Moves the engine by one page with gotoNextPage and refreshes only when the engine
            // reports a move.
            if (engine != null && engine.gotoNextPage()) {
                refreshAfterJump();
            }
        });
    }

    public void previousChapter() {
        startTask("PreviousPageTask", () -> {
            // The backward twin: one gotoPreviousPage, with a refresh only when it moved.
            if (engine != null && engine.gotoPreviousPage()) {
                refreshAfterJump();
            }
        });
    }

    /** Called on the task thread after the engine moved: shows the page reached. */
    protected void refreshAfterJump() {
        // Called from the task thread, so the view is reached through the host thread.
        runOnHost(() -> {
            readerView.onPageChanged();
            readerView.invalidateMenu();
        });
    }

    public final boolean gotoNextInnerPage() {
        // Called directly on the caller's thread, not through the task queue, and the view is not
        // refreshed.
        return engine != null && engine.gotoNextPage();
    }

    public final boolean gotoPreviousInnerPage() {
        return engine != null && engine.gotoPreviousPage();
    }

    public final int getCurrentInnerPage() {
        // The engine's 1-based page turns into a 0-based index, e.g. engine page 1 gives 0; no
        // engine also gives 0.
        return engine == null ? 0 : (int) engine.getCurrentPageNumber() - 1;
    }

    public final int getCurrentPageIndex() {
        // The navigator's page wins over the engine's once a navigator exists.
        return layout == null ? getCurrentInnerPage() : layout.currentPage;
    }

    public int getPageCount() {
        return engine == null ? 0 : engine.getTotalPages();
    }

    public final boolean isPageValid(int pageIndex) {
        // Valid indices run from 0 to count minus 1; with no engine the count is 0, so every index
        // is invalid.
        return pageIndex >= 0 && pageIndex < getPageCount();
    }

    public final boolean isActivePage(int pageIndex) {
        return pageIndex == getCurrentPageIndex();
    }

    /** The 0-based page index of a page number read from an annotation (counted from 1). */
    public final int toPageIndex(float pageNumber) {
        // The cast truncates, so 3.0 gives 2 and 2.9 gives 1; 0 or 0.5 would give -1 and 0, and
        // max keeps the result at 0.
        return Math.max(0, (int) pageNumber - 1);
    }

    public final String getCurrentLocation() {
        return engine == null ? null : engine.getPageStartPosition();
    }

    /** An annotation standing for the current position (a bookmark at the page start). */
    public final Annotation getCurrentPosition() {
        return engine == null ? null : engine.createBookmark();
    }

    /** Where the book is opened: the location of the command, else where it was left (null: its start). */
    public final String getInitialLocation() {
        // No command gives null; a command with a location gives that location; a command without
        // one and no book gives null.
        if (openCommand == null || openCommand.location != null || bookInfos == null) {
            return openCommand == null ? null : openCommand.location;
        }
        // Otherwise the position last stored for this book and engine, or null to open at the
        // start.
        Annotation last = library.getAnnotationManager().getLastPosition(bookInfos, readerSdk);
        return last == null ? null : last.location;
    }

    /**
     * Keeps where the reader stands as the book's reading position (one per book and reader), then
     * offers it to the cloud.
     */
    public final void saveLastPosition() {
        Annotation current = getCurrentPosition();
        // Nothing is saved without an engine position or a stored book id.
        if (current == null || current.location == null || bookInfos == null || bookInfos.getId() == null) {
            return;
        }
        // The existing POSITION annotation is reused and updated, so each book and engine keeps a
        // single one.
        Annotation position = library.getAnnotationManager().getLastPosition(bookInfos, readerSdk);
        if (position == null) {
            // A new annotation gets the book id and engine, which later lookups use to find it.
            position = AnnotationFactory.create(AnnotationKind.POSITION);
            position.bookId = bookInfos.getId();
            position.setReaderSdk(readerSdk);
        }
        position.location = current.location;
        position.pageNumber = current.pageNumber;
        // The edit time is stamped before saving; the cloud upload comes only after the save.
        position.setLastEdit(new Date());
        library.getAnnotationManager().save(position);
        BackgroundSyncService.uploadLastPosition(BookariApplication.getInstance(), bookInfos, readerSdk);
    }

    public Bookmark2 getPageModel(int index) {
        return pageModelCache.get(index);
    }

    public final Bookmark2 getCurrentPageModel() {
        return pageModelCache.get(getCurrentPageIndex());
    }

    public final Bookmark2 getCurrentPage() {
        return getCurrentPageModel();
    }

    public final Bookmark2 getCurrentBookmark() {
        return getCurrentPageModel();
    }

    /** The page models a highlight lies on. */
    public final List<Bookmark2> getPagesFor(Highlight highlight) {
        List<Bookmark2> pages = new ArrayList<>();
        // Only cached models are scanned, and containment uses the annotations' equals; pages
        // without a model are not found.
        for (Bookmark2 page : pageModelCache.values()) {
            if (page != null && page.getAnnotations().contains(highlight)) {
                pages.add(page);
            }
        }
        return pages;
    }

    public final boolean isAnnotationVisible(Bookmark2 bookmark) {
        // Identity with the current cached model; false when the current page has no model yet.
        return bookmark != null && bookmark == getCurrentPageModel();
    }

    // ---- page models

    public final void updatePageModel(Bookmark2 page) {
        // Only PageModel instances are pushed; other Bookmark2 objects are ignored.
        if (page instanceof PageModel) {
            pushPageModel((PageModel) page);
        }
    }

    public final void updatePageModels(Collection<Bookmark2> pages) {
        for (Bookmark2 page : pages) {
            updatePageModel(page);
        }
    }

    public final void invalidatePages() {
        pageModelCache.clear();
        // The window is reset only if one was already created; none is created here.
        if (pageWindow != null) {
            pageWindow.reset();
        }
    }

    public void resetPages() {
        invalidatePages();
    }

    public final void refreshPages() {
        // On the host thread this only reapplies the page-number colours.
        runOnHost(() -> readerView.applyPageNumberColors());
    }

    public final void refreshView() {
        // On the host thread this asks the view to show its connection-error toast.
        runOnHost(() -> readerView.showConnectionErrorToast());
    }

    public final void refreshPageViews() {
        refreshPages();
    }

    public final void refreshHighlight(Highlight highlight) {
        // Every cached page holding the highlight is pushed again before the view call.
        for (Bookmark2 page : getPagesFor(highlight)) {
            updatePageModel(page);
        }
        refreshView();
    }

    /** The highlight the dictionary looks up: the current selection. */
    public final Highlight getDictionaryHighlight() {
        return getHighlightPresenter().selectionState.getCurrentHighlight();
    }

    /** No bookmark can be set before the book is loaded. */
    public final boolean isBookmarkDisabled() {
        return !bookLoaded;
    }

    /** A tap the session takes itself (a link on a rendered page); false leaves it to the views. */
    public boolean handleTouch(TouchInfo touchInfo) {
        return false;
    }

    public final void removeHighlight(Highlight highlight) {
        annotationPresenter.deleteAnnotation(highlight);
        refreshHighlight(highlight);
    }

    /** The bounds of the current selection: the whole page tile when nothing is selected. */
    public final PageTile getSelectionBounds() {
        // Built from the size set by setViewSize; it is 0 by 0 before that call.
        return getBlankTile();
    }

    /** A tile of the view's size, for pages without a size yet. */
    public final PageTile getBlankTile() {
        return new PageTile(screenWidth, screenHeight);
    }

    // ---- selection

    public final void onSelectionStarted() {
        // Started, edited and touch-down all set selection mode; only onTouchReleased clears it,
        // and touch-up just refreshes.
        selectionMode = true;
    }

    public final void onSelectionEdited() {
        selectionMode = true;
    }

    public final void onSelectionTouchDown() {
        selectionMode = true;
    }

    public final void onSelectionTouchUp() {
        refreshView();
    }

    public final void onTouchReleased() {
        selectionMode = false;
    }

    // ---- layout and display

    /** Renders once the engine has its display size. */
    public final void ensureRendered() {
        // A display width of 0 means the engine was never sized; it then gets the same attributes
        // that updateLayout passes.
        if (engine != null && engine.getDisplayWidth() == 0) {
            engine.setDisplayAttributes(screenWidth, screenHeight, 32);
        }
    }

    public final void preparePage(int pageIndex) {
        // The engine is moved only when it stands on another page; the index turns into the
        // engine's 1-based page.
        if (engine != null && getCurrentInnerPage() != pageIndex) {
            engine.gotoPage(pageIndex + 1);
        }
    }

    public final void updateLayout(boolean resetPages) {
        // The engine takes the current view size, so setViewSize should come first.
        if (engine != null) {
            engine.setDisplayAttributes(screenWidth, screenHeight, 32);
        }
        if (resetPages) {
            resetPages();
        }
    }

    /** Applies the CSS margin (in pixels) of a reflowed page. */
    public final void reflowMargins(int margin) {
        if (engine != null) {
            // The same margin is passed for the first two sides and 0 for the third.
            engine.applyStyle(new com.hw.cookie.ebookreader.model.Margins(margin, margin, 0), null);
        }
    }

    public final void increaseFontSize() {
        changeFontSize(1);
    }

    public final void decreaseFontSize() {
        changeFontSize(-1);
    }

    private void changeFontSize(final int step) {
        // Runs on the task queue, one font step up or down from the engine's size, with 100 passed
        // as the scale.
        startTask("FontSizeTask", () -> {
            if (engine != null) {
                engine.setFontSizeAndScale(engine.getFontSize() + step, 100);
                resetPages();
                // reload queues a ReloadTask, which runs after this task ends; it reads the
                // location on this thread after the size change.
                reload();
            }
        });
    }

    /** Gets the view ready for the book (sizes the engine to the view). */
    public final void prepare() {
        updateLayout(false);
    }

    public void reload() {
        reloadDocument();
    }

    /** Reopens the document at the current position (after a style that needs a new layout). */
    public void reloadDocument() {
        // Read on the caller's thread before queuing, so a move made between this call and the
        // task is lost when the task jumps back.
        final String location = getCurrentLocation();
        startTask("ReloadTask", () -> {
            resetPages();
            if (engine != null && location != null) {
                engine.gotoLocation(location);
            }
            // The flag is cleared only after the pages are reset and the engine has moved back.
            documentState.refreshRequired = false;
            refreshAfterJump();
        });
    }

    /** Resets the engine's position to the first page; returns the page count. */
    public final int resetReader() {
        if (engine != null) {
            // No engine leaves the count at 0.
            engine.gotoFirstPage();
        }
        return getPageCount();
    }

    /** Gets the engine ready to read the page aloud (nothing for engines whose page speaks itself). */
    public void prepareSpeech() {
    }

    /** A click on a view the presenter handles itself (none by default). */
    public boolean onClick(View view) {
        return false;
    }

    /**
     * setEventListener and setDisplay both replace readerView, which every view call then uses.
     */
    public final void setEventListener(ReaderView listener) {
        this.readerView = listener;
    }

    public final void setDisplay(ReaderView display) {
        this.readerView = display;
    }

    /** Signs in to the book's DRM account, then reopens the book. */
    public final void activateWithCredentials(BookInfos book, String email, String password) {
        // On success the book is reopened with the current engine, which is null if no book was
        // opened yet.
        library.getDrmManager().activateAccount(getActivityWrapper(), () -> readerView.openBookWithReader(book, engine),
                email, password, book.drmVendor, book.getDrm(), false);
    }

    /**
     * Opens the book with the engine the provider picks for it (on the task queue), then shows it
     * on the host thread; an engine that fails shows its error.
     */
    public final void openBook() {
        startTask("OpenBookTask", () -> {
            // bookInfos must be set, since the engine is picked from it and its file is opened.
            BookReader reader = AndroidReaderEngineProvider.getInstance().createReader(bookInfos);
            if (reader == null || !openDocument(reader, bookInfos.getFile().getAbsolutePath())) {
                // engine stays null on failure; the error shown is the reader's last error, or
                // null when the provider gave no reader.
                runOnHost(() -> readerView.showError(reader == null ? null : reader.getLastError()));
                return;
            }
            // Set before onBookOpened, which reads the layout flags from it.
            engine = reader;
            String location = getInitialLocation();
            if (location != null) {
                // The start position is applied before bookLoaded turns true, so the first page
                // shown is already the right one.
                reader.gotoLocation(location);
            }
            bookLoaded = true;
            onBookOpened();
            tocPresenter.tocState.reload();
            // initialized turns true only after annotations and the table of contents are loaded,
            // just before the host is told.
            initialized = true;
            runOnHost(() -> readerView.openBookWithReader(bookInfos, reader));
        });
    }

    /** Opens the file in the engine; true when it could be read. */
    protected boolean openDocument(BookReader reader, String path) {
        // Only a BitmapBookReader is opened here: it asks for COMPLETE and accepts PARTIAL or
        // better; any other engine gives false unless a subclass overrides this.
        return reader instanceof BitmapBookReader
                && ((BitmapBookReader) reader).open(path, BookReader.OpenMode.COMPLETE).atLeast(BookReader.OpenMode.PARTIAL);
    }

    /**
     * Called on the task queue once the engine has the book: its copy permission is read, and its
     * stored notes (its contacts' too) are loaded with the sharing groups that pick those shown.
     */
    protected void onBookOpened() {
        // The engine must be set, and the highlight and annotation presenters must exist;
        // annotations are reloaded before init runs.
        reflowMode = engine.isReflowable();
        fixedLayout = engine.isPdfLayout();
        getHighlightPresenter().refreshCopyPermission();
        getAnnotationPresenter().reloadAnnotations();
        getAnnotationPresenter().init();
    }

    /** Opens the DRM accounts screen, where the book's licence is given back. */
    public final void deactivate(Activity activity) {
        // bookInfos must be set, since its DRM info goes into the intent.
        activity.startActivity(ManageDrmAccountsActivity.createIntentWithDrmInfo(activity, bookInfos.getDrmInfo()));
    }

    /** Stops the tasks and closes the engine. */
    public void close() {
        synchronized (lock) {
            // Set first under the lock, so startTask stops submitting before the executors are
            // shut down.
            closed = true;
        }
        // shutdownNow interrupts the running commands and drops the queued ones.
        tasks.shutdownNow();
        scheduler.shutdownNow();
        // Waiting happens on a thread of its own, so the caller is not blocked and the engine is
        // closed only after both queues have stopped using it.
        new Thread(() -> {
            try {
                tasks.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
                scheduler.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                // If this wait is interrupted, the flag is restored and the thread returns without
                // closing the engine.
                Thread.currentThread().interrupt();
                return;
            }
            if (engine != null) {
                engine.closeDocument();
            }
        }, "ReaderClose").start();
    }
}
