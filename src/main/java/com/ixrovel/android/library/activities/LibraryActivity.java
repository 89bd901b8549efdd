/*
 * Runs the library screen for books, filling the filtered list with every book from the document
 * store and showing it through a thumbnail adapter whose layout and column width follow the
 * display mode. Six sort orders are offered, and the series order is dropped when the series
 * feature flag is off. Receivers registered in onCreate reload book data on the store-load and
 * file-progress broadcasts, and notifyMustRefresh sends the store-load broadcast from anywhere.
 * onResume waits for application initialization, then reapplies the thumbnail-title preference,
 * refreshes shared books, starts a pending metadata folder move and runs any recently-added view
 * queued by a download intent. Selection actions share, delete or sync-delete the chosen books and
 * then leave selection mode.
 */
package com.ixrovel.android.library.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.appinvite.AppInviteInvitation;
import com.hw.cookie.document.sorting.AuthorComparator;
import com.hw.cookie.document.sorting.CreationDateComparator;
import com.hw.cookie.document.sorting.ModificationDateComparator;
import com.hw.cookie.document.sorting.RatingComparator;
import com.hw.cookie.document.sorting.SeriesComparator;
import com.hw.cookie.document.sorting.TitleComparator;
import com.hw.cookie.document.metadata.TypeMetadata;
import com.hw.cookie.document.model.DocumentType;
import com.hw.cookie.document.service.DocumentCallback;
import com.hw.cookie.document.cache.DocumentStore;
import com.hw.cookie.ebookreader.model.BookInfos;
import com.hw.cookie.synchro.model.SynchroState;
import com.ixrovel.android.EmptyListArea;
import com.ixrovel.android.FeatureFlags;
import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.android.library.fragment.FilterBookFragment;
import com.ixrovel.android.library.fragment.FilterFragment;
import com.ixrovel.android.library.listeners.SyncHelper;
import com.ixrovel.android.library.importing.ImportListener;
import com.ixrovel.android.library.model.BookIntentFactory;
import com.ixrovel.android.library.model.Origin;
import com.ixrovel.android.library.model.ShareInfo;
import com.ixrovel.android.library.model.SortOrder;
import com.ixrovel.android.library.model.filters.TextFilter;
import com.ixrovel.android.library.services.BookDeleter;
import com.ixrovel.android.library.services.DocumentDeleter;
import com.ixrovel.android.library.services.MetadataFolderMover;
import com.ixrovel.android.library.services.MetadataMoveErrorConsumer;
import com.ixrovel.android.library.services.MetadataMoveProgressConsumer;
import com.ixrovel.android.library.services.MetadataMoveSource;
import com.ixrovel.android.library.services.MetadataMoveStartTask;
import com.ixrovel.android.library.services.sync.AbstractSyncDelete;
import com.ixrovel.android.library.services.sync.BookSyncDelete;
import com.ixrovel.android.library.ui.adapters.BookThumbnailAdapter;
import com.ixrovel.android.library.ui.adapters.BookViewHolder;
import com.ixrovel.android.library.ui.adapters.FilteredListAdapter;
import com.ixrovel.android.library.util.BookOpener;
import com.ixrovel.android.library.loader.LibraryLoader;
import com.ixrovel.android.utils.DownloadReceiverBinder;
import com.ixrovel.android.utils.share.ShareUtils;
import com.ixrovel.android.explorer.model.ExplorerDocumentEntry;
import com.ixrovel.android.explorer.model.ExplorerEntry;
import com.ixrovel.android.cloud.sharing.SharedBooksService;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.cloud.share.CloudShareService;
import com.ixrovel.cloud.share.SharedBookList;
import com.ixrovel.librarydata.LibraryDataManager;
import com.ixrovel.library.filter.BookFilterCategory;
import com.ixrovel.util.PerfTimer;
import com.ixrovel.util.RunnableUtils;
import com.ixrovel.utils.ItemFilter;
import com.trello.rxlifecycle2.LifecycleTransformer;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

public class LibraryActivity extends FilteredActivity<BookInfos, BookFilterCategory> implements ImportListener, SyncHelper.SyncListener,
        BookThumbnailAdapter.BookItemListener, CloudShareService.SharedBooksListener {

    /**
     * Static, so any code can ask the next resumed library screen to synchronize; onResume runs
     * synchronize() once after initialization and then clears it.
     */
    public static boolean pendingSynchronize = false;
    /**
     * Read from the showThumbnailTitle preference on each resume, defaulting to true, then pushed
     * to the adapter so items show or hide their titles.
     */
    private boolean showThumbnailTitle;
    /**
     * Each order pairs an id, a label resource and a comparator; the last argument is true for
     * rating, addition date and last access, and false for title, author and series.
     */
    private static final SortOrder<BookInfos> sortBySeries = new SortOrder<>("series", R.string.by_series, new SeriesComparator("serie"), false);
    private static final SortOrder<BookInfos> sortByLastAccess = new SortOrder<>("last_access", R.string.last_access_date, new ModificationDateComparator<BookInfos>(), true);
    private static final SortOrder<BookInfos> sortByDate = new SortOrder<>("date", R.string.by_addition_date, new CreationDateComparator<BookInfos>(), true);
    private static final SortOrder<BookInfos> sortByRating = new SortOrder<>("rating", R.string.by_rating, new RatingComparator("ratings_title"), true);
    private static final SortOrder<BookInfos> sortByAuthor = new SortOrder<>("author", R.string.by_author, new AuthorComparator("author_label"), false);
    private static final SortOrder<BookInfos> sortByTitle = new SortOrder<>("title", R.string.by_title, new TitleComparator<BookInfos>(true, "title_label"), false);
    /**
     * getAvailableSortOrders keeps this array's order, and index 0, the title order, is the
     * default.
     */
    @SuppressWarnings("unchecked")
    private final SortOrder<BookInfos>[] sortOrders = new SortOrder[] {
            sortByTitle, sortByAuthor, sortBySeries, sortByRating, sortByDate, sortByLastAccess };
    /**
     * Set by handleDownloadExtra when a download-finished intent arrives, then run and cleared by
     * the next onResume after initialization.
     */
    private Runnable pendingDownloadRunnable;
    /**
     * Built in onCreate and shown from the toolbar add button, so handleToolbarAction relies on
     * onCreate having run.
     */
    private LibraryLoader addBookPopup;

    /**
     * Lets subclasses reuse the library screen under their own activity type.
     */
    protected LibraryActivity(MnoActivityType activityType) {
        super(activityType, false);
    }

    public LibraryActivity() {
        this(MnoActivityType.Library);
    }

    @Override
    protected final EmptyListArea getEmptyListArea() {
        return EmptyListArea.LIBRARY;
    }

    @Override
    protected final SortOrder<BookInfos> getDefaultSortOrder() {
        // The default is the title order, the first entry of sortOrders.
        return sortOrders[0];
    }

    @Override
    protected final DocumentCallback<BookInfos> getDocumentProvider() {
        return application.getBookStore();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        handleDownloadExtra(intent);
    }

    /**
     * Only queues the work, so it runs in onResume once the application is initialized, whether
     * the intent came through onCreate or onNewIntent.
     */
    private void handleDownloadExtra(Intent intent) {
        if (intent.getBooleanExtra("FROM_DOWNLOAD_BOOK_TASK", false)) {
            pendingDownloadRunnable = new RecentlyAddedRunnable();
        }
    }

    /**
     * Resets the view, selects the recently added collection and sorts by addition date with the
     * sort-order flag set to true; sorting happens before refreshList so the redraw already shows
     * the new order.
     */
    private final class RecentlyAddedRunnable implements Runnable {

        @Override
        public final void run() {
            resetView();
            ((FilterBookFragment) getFilterFragment()).applyRecentlyAddedCollection(Origin.FROM_SYSTEM);
            setCurrentSort(sortByDate);
            setCurrentSortOrder(true);
            sortDocuments();
            LibraryActivity.this.refreshList();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Everything below needs the application's services, so it waits until initialization
        // completes; super.onResume runs first regardless.
        super.runAfterApplicationInitialized(() -> {
        PerfTimer perfTimer = new PerfTimer("LibraryActivity", "onResume");
        perfTimer.split("super.onResume");

        final SharedPreferences sharedPreferences = getSharedPreferences();
        showThumbnailTitle = sharedPreferences.getBoolean("showThumbnailTitle", true);
        perfTimer.split("updatePreferences");

        // The adapter can still be null here, and applyThumbnailTitle then skips it; createAdapter
        // applies the same flag when the adapter is built.
        applyThumbnailTitle(adapter);
        perfTimer.split("applyPreferences");

        // The shared books and their shares' states, at most once in 15 minutes.
        ((SharedBooksService) getLibraryComponent().getCloudShareService()).refreshSharedBooks(bindToLifecycle(), LibraryActivity.this);
        perfTimer.split("refreshIfNeeded");

        perfTimer.split("bookCoverLoader.onResume");

        final LibraryDataManager libraryDataManager = application.libraryServices;
        // The flag is cleared before the move starts, so a second resume during the move does not
        // start another one.
        if (libraryDataManager.moveMetadataFolders) {
            libraryDataManager.moveMetadataFolders = false;
            // notifyDataSetChanged is handed to the mover as its callback.
            MetadataFolderMover service = new MetadataFolderMover(getLibraryComponent(), LibraryActivity.this::notifyDataSetChanged);
            // scheduleDirect posts the start task to the main thread, so it runs after this
            // callback returns, while the move itself is subscribed on the io scheduler below.
            AndroidSchedulers.mainThread().scheduleDirect(new MetadataMoveStartTask(service, LibraryActivity.this));
            // The move runs in the background, results are delivered on the main thread
            Observable observable = Observable.create(new MetadataMoveSource(service));
            LifecycleTransformer transformer = bindToLifecycle();
            if (transformer != null) {
                observable.compose(transformer);
            }
            Observable scheduled = observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
            MetadataMoveProgressConsumer progressConsumer = new MetadataMoveProgressConsumer(service);
            MetadataMoveErrorConsumer errorConsumer = new MetadataMoveErrorConsumer(service, LibraryActivity.this);
            // Progress and errors go to their consumers, and completion calls onMoveCompleted on
            // the main thread.
            scheduled.subscribe(progressConsumer, errorConsumer, () -> service.onMoveCompleted(LibraryActivity.this));
        }

        perfTimer.split("moveMetadataIfNeeded");

        // The field is null when no download intent arrived; clearing it afterwards makes the
        // recently-added view run once per intent.
        RunnableUtils.runIfNotNull(pendingDownloadRunnable);
        pendingDownloadRunnable = null;
        perfTimer.split("consumeDisplayRecentlyAddedCollectionRunnable");

        perfTimer.end();

        // A request made while no library screen was resumed is honoured here once, then cleared.
        if (pendingSynchronize) {
            synchronize();
            pendingSynchronize = false;
        }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Store-load broadcasts, such as those sent by notifyMustRefresh, reload book data as
        // fully loaded and refresh the store sync toolbar button.
        addReceiverBinder(new DownloadReceiverBinder(this, new BroadcastReceiver() {
            @Override
            public final void onReceive(Context context, Intent intent) {
                refreshDataFromService("BOOK", true);
                refreshToolbarButton(R.id.store_server_synchro_btn);
            }
        }, new IntentFilter("com.ixrovel.android.library.services.INTENT_STORE_LOAD_NOTIFY")));

        // File-progress broadcasts update books found in the reader store; the supplier reads the
        // adapter field when a broadcast arrives, so an adapter created later is still reached.
        addReceiverBinder(new DownloadReceiverBinder(this, new DownloadBookBroadcastReceiver(application.getReaderStore(), () -> Collections.singleton(adapter)),
                new IntentFilter("INTENT_STORED_FILE_PROGRESS_NOTIFY")));

        // Covers the launch intent; later intents arrive through onNewIntent.
        handleDownloadExtra(getIntent());

        addBookPopup = new LibraryLoader(this, this, application.libraryServices.fileManager, getLicenseManager());

    }

    @Override
    public final void notifyRefreshBookById(int id) {
        BookInfos book = application.getReaderStore().findById(Integer.valueOf(id));
        if (book != null) {
            int index = adapter.indexOfItem(book);
            adapter.notifyItemChanged(index, new RefreshPayload(100));
        }
    }

    /**
     * Casts to BookThumbnailAdapter, so only adapters from createAdapter may be passed; null is
     * ignored because onResume can run before an adapter exists.
     */
    private void applyThumbnailTitle(FilteredListAdapter<BookInfos, ?> adapter) {
        if (adapter != null) {
            ((BookThumbnailAdapter) adapter).refreshFilteredItems(showThumbnailTitle);
        }
    }

    /** The library's store changed (a book added, another account): the open library screens reload it. */
    public static void notifyMustRefresh() {
        // Sent through the application instance, so it needs no activity; each registered library
        // receiver then reloads with allLoaded set to true.
        BookariApplication.getInstance().sendBroadcast(new Intent("com.ixrovel.android.library.services.INTENT_STORE_LOAD_NOTIFY"));
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected final int getToolbarMenuId() {
        return R.menu.toolbar_library;
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.library_main;
    }

    @Override
    protected final int getTitleResource() {
        return R.string.library_title;
    }

    @Override
    protected final List<SortOrder<BookInfos>> getAvailableSortOrders() {
        final List<SortOrder<BookInfos>> sortOrderList = new ArrayList<>();
        for (SortOrder<BookInfos> order : this.sortOrders) {
            if ((FeatureFlags.readerFeatures.isSeriesEnabled()) || !"series".equals(order.id)) {
                sortOrderList.add(order);
            }
        }
        return sortOrderList;
    }

    @Override
    protected final void refreshDataFromService(String source, boolean allLoaded) {

        final Runnable refreshTask;
        if ("BOOK_METADATA".equals(source)) {
            refreshFilterFragment(false);
            refreshTask = metadataRefreshTask;
        } else if ("BOOK".equals(source)) {
            refreshFilterFragment(allLoaded);
            refreshTask = bookRefreshTask;
        } else {
            return;
        }
        scheduleRefresh(source, refreshTask);
    }

    /**
     * Before the filter fragment exists nothing happens; otherwise the loaded flag is always set,
     * and collection counts and the fragment are refreshed only when everything is loaded.
     */
    private void refreshFilterFragment(boolean allLoaded) {
        if (getFilterFragment() != null) {
            ((FilterBookFragment) super.getFilterFragment()).setAllDocumentsLoaded(allLoaded);

            if (allLoaded) {
                ((FilterBookFragment) getFilterFragment()).refreshCollectionCounts();
                ((FilterBookFragment) getFilterFragment()).refresh();
            }
        }
    }

    @Override
    public void onImportFinished(boolean showTransferOption) {
        reloadDocuments(false);
        refreshFragment();
        notifyDataSetChanged();

        refreshToolbar();
    }

    @Override
    public void notifyDoSync() {
        synchronize();
    }

    @Override
    protected final FilteredListAdapter<BookInfos, BookViewHolder> createAdapter(List<BookInfos> l) {
        BookViewHolderFactory viewHolderFactory = new BookViewHolderFactory<>(this, application.getDocumentStore(), this);
        BookThumbnailAdapter adapter = new BookThumbnailAdapter(viewHolderFactory, this,
                this, this, getLayoutResId(), l, getLibraryComponent().getCloudShareService(), selectionManager);
        applyThumbnailTitle(adapter);
        return adapter;
    }

    @Override
    public final int getLayoutResId() {
        // The three thumbnail modes share one layout and differ only in getColumnWidth; LIST has
        // its own layout, and any other mode uses the details layout.
        switch (getDisplayMode()) {
            case BIG_THUMBNAIL:
            case MEDIUM_THUMBNAIL:
            case SMALL_THUMBNAIL:
                return R.layout.library_bookinfos_thumbnail;
            case LIST:
                return R.layout.library_bookinfos_list;
            default:
                return R.layout.library_bookinfos_details;
        }
    }

    @Override
    protected final int getColumnWidth() {
        // Returns a dimension resource id, not pixels; every non-thumbnail mode uses the list
        // column width.
        switch (getDisplayMode()) {
            case BIG_THUMBNAIL:
                return R.dimen.ThumbnailGridViewBigColumnWidth;
            case MEDIUM_THUMBNAIL:
                return R.dimen.ThumbnailGridViewMediumColumnWidth;
            case SMALL_THUMBNAIL:
                return R.dimen.ThumbnailGridViewSmallColumnWidth;
            default:
                return R.dimen.ListGridViewColumnWidth;
        }
    }

    @Override
    protected final ItemFilter<BookInfos> createCategoryFilter(String arg) {
        String upperArg = arg.toUpperCase();
        return new TextFilter(upperArg);
    }

    @Override
    public void openDocument(BookInfos doc) {
        notifyMustRefresh();
        Intent intent = BookIntentFactory.create(this, doc, MnoActivityType.Library);
        BookOpener.open(intent);
    }

    @Override
    public String getActivityName() {
        return "Library";
    }

    /**
     * ShareUtils shapes the title from the selection count and the share-books label.
     */
    private String getShareTitle(int selectionCount) {
        return ShareUtils.buildShareTitle(this, selectionCount, getString(R.string.share_books_label));
    }

    /**
     * Formats one book as a dash line with its title, then an indented author when it is
     * non-empty, e.g. "- Faust\n  Goethe"; the dashed separator closes each entry in multi-book
     * shares.
     */
    private  static String buildShareText(BookInfos book, boolean shouldAddSeparator) {
        final StringBuilder text = new StringBuilder();
        text.append("- ").append(book.getTitle()).append("\n");
        String author = book.getMetadataValue(TypeMetadata.AUTHOR);
        if (!author.isEmpty()) {
            text.append("  ").append(author);
        }
        if (shouldAddSeparator) {
            text.append("\n- - - - - - - - - - - - - - - - - - - - - - - - - -\n");
        }
        return text.toString();
    }

    @Override
    protected final void shareBooks() {
        final String title = getString(R.string.share_books_label);
        final Set<BookInfos> selectedBooks = getSelectedDocuments();
        final ShareInfo shareItem;
        final List<ExplorerEntry> libraryDocs = new ArrayList<>();
        if (selectedBooks.size() == 1) {
            BookInfos selectedBook = (BookInfos) selectedBooks.toArray()[0];
            libraryDocs.add(new ExplorerDocumentEntry(selectedBook.getFile()));
            shareItem = new ShareInfo(getShareTitle(selectedBooks.size()), buildShareText(selectedBook, false), libraryDocs, title, ExplorerDocumentEntry.class);
        } else {
            final StringBuilder sb = new StringBuilder();
            for (final BookInfos book : selectedBooks) {
                book.getFile();
                sb.append(buildShareText(book, true));
                libraryDocs.add(new ExplorerDocumentEntry(book.getFile()));
            }
            shareItem = new ShareInfo(getShareTitle(selectedBooks.size()), sb.toString(), libraryDocs, title, ExplorerDocumentEntry.class);
        }
        ShareUtils.share(this, shareItem);
        exitSelectionMode();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1000 carries the app invite result; a failed or cancelled send is logged
        // with its result code.
        if (requestCode == 1000) {
            if (resultCode == Activity.RESULT_OK) {
                // Get the results
                String[] ids = AppInviteInvitation.getInvitationIds(resultCode, data);
                for (String id : ids) {
                    new StringBuilder("onActivityResult: sent invitation ").append(id);
                }
            } else {
                // Sending failed or it was canceled
                Log.e("LibraryActivity", "onActivityResult: sending invitation has failed! Result: " + resultCode);
            }
        }
    }

    @Override
    public final boolean handleToolbarAction(int actionId) {
        // The popup is anchored on the add button's own view; every other action goes to the base
        // class.
        if (actionId == R.id.library_add_btn) {
            addBookPopup.show(findViewById(R.id.library_add_btn));
            return true;
        }
        return super.handleToolbarAction(actionId);
    }

    @Override
    protected final void onLayoutReady() {
        super.onLayoutReady();
        // The store sync button starts hidden, and the store-load receiver refreshes it later.
        setToolbarButtonVisible(R.id.store_server_synchro_btn, false);
    }

    @Override
    public void onFilterTypeChanged(FilterFragment.FilterType filterType, Origin origin) {
        super.onFilterTypeChanged(filterType, origin);
        // The shared documents view gives the adapter every SynchroState value.
        if (filterType == FilterFragment.FilterType.SHARED_DOCUMENTS) {
            adapter.setSyncStates(EnumSet.allOf(SynchroState.class));
        }
    }

    @Override
    protected final boolean isSyncEnabled() {
        // Sync is available only while the cloud service is enabled.
        return getLibraryComponent().getCloudService().isEnabled();
    }

    @Override
    protected final AbstractSyncDelete<BookInfos> createSelectionHandler(Collection<BookInfos> books) {
        // refreshUIAndExitSelectionMode is passed as the callback for when the sync delete ends.
        return new BookSyncDelete(books, getLibraryComponent(), this, this::refreshUIAndExitSelectionMode);
    }

    @Override
    public final DocumentType getDocumentType() {
        return DocumentType.BOOK;
    }

    @Override
    public void onRefreshSharedBooks(CloudShareService cloudShareService, SharedBookList shareResponse) {
        // A response that arrives while the activity is finishing does not reach the filter
        // fragment.
        if (isFinishing()) {
            return;
        }
        ((FilterBookFragment) super.getFilterFragment()).onRefreshSharedBooks();
    }

    @Override
    public void onRefreshSharedBooksFailed() {
        Log.w("LibraryActivity", "Failed to refresh shared books");
    }

    @Override
    public void showCloudLogin() {
        cloudSyncManager.startSignIn(null);
    }
    protected final DocumentStore<BookInfos> getDocumentStore() {
        return application.getDocumentStore();
    }

    @Override
    protected final List<BookInfos> loadDocuments() {
        // Loads every book from the document store, not from the reader store used by
        // notifyRefreshBookById.
        return getDocumentStore().findAll();
    }

    @Override
    protected final @NonNull DocumentDeleter createServices() {
        // The deleter leaves selection mode through one callback and reloads the list through
        // reloadBooks through the other.
        return new BookDeleter(this, this::exitSelectionMode, request -> reloadBooks());
    }

    /**
     * Reloads with the flag set to true, then leaves selection mode; any exception goes to the
     * deleter's callback.
     */
    final void reloadBooks() throws Exception {
        reloadDocuments(true);

        exitSelectionMode();
    }

    @Override
    public void notifyCoversChanged() {
    }

    @Override
    public void onActivateCloudAccount() {

    }

    @Override
    public void onDisableCloudAccount() {

    }
}
