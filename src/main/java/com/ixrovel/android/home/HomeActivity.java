/*
 * Drives the home dashboard: on creation it wires the welcome panel, finds the reading and
 * recently added gallery fragments, hides the notes fragment, and defers OPDS and gallery setup
 * until the application has initialized. Each resume restarts library services and calls
 * refreshContent. That method syncs, refreshes each gallery fragment, rebuilds or cancels the OPDS
 * catalog galleries, reloads pending shares, and updates the welcome panel and ad banner. Pending
 * shares go from reloadPendingShares through loadPendingSharesFeed and loadUrl into a
 * LoaderRunnable; the resulting document returns through pushDocument to initDocument, which
 * installs a SharedBookAdapter on the shared-books list. The static mustRefresh flag, set by
 * notifyMustRefresh, makes the next refresh clear library states first.
 */
package com.ixrovel.android.home;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.hw.cookie.document.model.DocumentType;
import com.hw.cookie.document.sorting.LabeledComparator;
import com.hw.cookie.ebookreader.model.BookInfos;
import com.ixrovel.android.EmptyListArea;
import com.ixrovel.android.FeatureFlags;
import com.ixrovel.android.ads.AdManager;
import com.ixrovel.android.home.adapters.SharedBookAdapter;
import com.ixrovel.android.home.invite.AcceptInviteHandler;
import com.ixrovel.android.home.invite.DeclineInviteHandler;
import com.ixrovel.android.home.invite.DefaultAcceptInviteHandler;
import com.ixrovel.android.home.invite.InviteActionHandler;
import com.ixrovel.android.library.activities.DownloadBookBroadcastReceiver;
import com.ixrovel.android.library.activities.MnoActivityType;
import com.ixrovel.android.library.activities.RefreshPayload;
import com.ixrovel.android.library.activities.TabbedActivity;
import com.ixrovel.android.library.importing.FileImportPresenter;
import com.ixrovel.android.library.importing.ImportListener;
import com.ixrovel.android.library.loader.LibraryLoader;
import com.ixrovel.android.library.model.BookIntentFactory;
import com.ixrovel.android.library.ui.adapters.BookThumbnailAdapter;
import com.ixrovel.android.library.util.BookOpener;
import com.ixrovel.android.opds.actions.BuyClickListener;
import com.ixrovel.android.opds.actions.DownloadClickListener;
import com.ixrovel.android.opds.activities.OpdsBookInfosActivity;
import com.ixrovel.android.opds.adapters.OpdsFeedRecyclerViewAdapter;
import com.ixrovel.android.opds.utils.GalleryViewBuilder;
import com.ixrovel.android.opds.utils.OpdsDownloader;
import com.ixrovel.android.opds.utils.OpdsLoaderTask;
import com.ixrovel.android.utils.DownloadReceiverBinder;
import com.ixrovel.android.utils.ViewUtils;
import com.ixrovel.android.view.EmptyListController;
import com.ixrovel.android.view.EmptyRecyclerView;
import com.ixrovel.android.view.MnoLinearLayoutManager;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.cloud.CloudService;
import com.ixrovel.opds.model.OpdsCatalog;
import com.ixrovel.opds.model.OpdsDocument;
import com.ixrovel.opds.model.OpdsEntry;
import com.ixrovel.sync.SyncUrls;
import com.ixrovel.util.network.NetworkUtils;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import com.trello.rxlifecycle2.android.RxLifecycleAndroid;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Home activity.
 *
 * A dashboard that shows :
 * <ul>
 * <li>currently reading book</li>
 * <li>last added books</li>
 * <li>a link to import controller</li>
 * </ul>
 */
@SuppressWarnings("FieldCanBeLocal")
public class HomeActivity extends TabbedActivity implements InviteActionHandler.FeedCallback, BookThumbnailAdapter.BookItemListener, OpdsFeedRecyclerViewAdapter.FeedListener, OpdsLoaderTask.Callbacks {
    /**
     * Static, so any caller can request a refresh without holding an instance; refreshContent
     * reads it and clears it before the galleries are refreshed.
     */
    private static boolean mustRefresh = false;
    /**
     * Fragments that refreshContent, initHomeViews and onConfigurationChanged iterate over;
     * onCreate fills it with the reading fragment and then the recently added fragment.
     */
    private final List<HomeGalleryFragment> galleryFragments;
    EmptyListController emptyListController;
    View addManuallyView;
    HomeReadingFragment readingFragment;
    HomeRecentlyAddedBooksFragment recentBooksFragment;
    private HomeRecentlyAddedNotesFragment notesFragment;
    private ViewGroup opdsGalleryWrapper;
    private View opdsGalleryView;
    private GalleryViewBuilder opdsGalleryBuilder;
    private CloudService cloudService;
    private View opdsSharedBooksView;
    private EmptyRecyclerView sharedBooksList;
    private Button morePendingSharesButton;
    /**
     * Created only inside the deferred runnable in onCreate, so it is null until the application
     * has initialized; initOpdsController and createFeedAdapter both read it.
     */
    OpdsDownloader opdsFeedService;
    /**
     * Cleared by resetCurrentTask; loadUrl touches it only when it is non-null.
     */
    OpdsLoaderTask loaderTask;
    LibraryLoader libraryLoader;

    public HomeActivity() {
        super(MnoActivityType.Home);
        galleryFragments = new ArrayList<>();
    }

    /**
     * Notify the home activity that it must refresh.
     */
    public static void notifyMustRefresh() {
        mustRefresh = true;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cloudService = getLibraryComponent().getCloudService();
        View welcomePanelView = findViewById(R.id.home_welcome_panel);
        ViewUtils.setGone(welcomePanelView); // hide the panel initially; it is displayed when needed later on
        if (welcomePanelView != null) {
            final View addAutomatically = welcomePanelView.findViewById(R.id.add_automatically);
            // The automatic-import button is shown only when the reader feature flag allows it,
            // but its click listener is attached either way.
            ViewUtils.setVisible(addAutomatically, FeatureFlags.readerFeatures.hasAutomaticImport());
            addAutomatically.setOnClickListener(new AddAutomaticallyClickListener(this));

            addManuallyView = welcomePanelView.findViewById(R.id.add_manually);
            if (addManuallyView != null) {
                addManuallyView.setOnClickListener(new AddManuallyClickListener(this));
            }

            // The loader is built only when the welcome panel is in the layout; its import
            // callback refreshes the home content once an import ends.
            libraryLoader = new LibraryLoader(this, new ImportCallback(), application.libraryServices.fileManager, getLicenseManager());
        }
        readingFragment = (HomeReadingFragment) getSupportFragmentManager().findFragmentById(R.id.home_currently_reading_fragment);
        // Only the reading and recently added fragments join galleryFragments here; the notes
        // fragment stays out, so the refresh and configuration loops skip it.
        galleryFragments.add(readingFragment);
        recentBooksFragment = (HomeRecentlyAddedBooksFragment) getSupportFragmentManager().findFragmentById(R.id.home_last_added_fragment);
        galleryFragments.add(recentBooksFragment);

        notesFragment = (HomeRecentlyAddedNotesFragment) getSupportFragmentManager().findFragmentById(R.id.home_last_added_notes_fragment);
        final FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // The notes gallery is located but hidden straight away through a committed transaction.
        fragmentTransaction.hide(notesFragment);
        fragmentTransaction.commit();

        opdsGalleryWrapper = (ViewGroup) findViewById(R.id.opds_gallery_wrapper);

        sharedBooksList = (EmptyRecyclerView) findViewById(R.id.listview_sharedbooks);
        // Pending shared books are listed vertically, unlike the horizontal gallery fragments.
        sharedBooksList.setLayoutManager(new MnoLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        // The OPDS downloader, the gallery builder and the fragment lists need initialized
        // application services, so they are built in this deferred runnable rather than directly
        // in onCreate.
        runAfterApplicationInitialized(new Runnable() {
            @Override
            public void run() {
                opdsFeedService = new OpdsDownloader(application.libraryServices);
                initOpdsController();
                initHomeViews();
            }
        });

        // This reflects whatever counts the fragments report at this point; it is called again
        // when the lists are initialized and on each refresh.
        setWelcomePanelVisibility();

        // Download progress broadcasts with this action go to a receiver that updates the reader
        // store, registered through addReceiverBinder.
        addReceiverBinder(new DownloadReceiverBinder(this,
                new DownloadBookBroadcastReceiver(application.getReaderStore(), new CollectionSupplier(this)),
                new IntentFilter("INTENT_STORED_FILE_PROGRESS_NOTIFY")));
    }

    @Override
    public final void notifyRefreshBookById(int bookId) {
        // If the book is not in the store, nothing is refreshed.
        final BookInfos book = application.getReaderStore().findById(Integer.valueOf(bookId));
        if (book != null) {
            List<BookThumbnailAdapter> adapters = Arrays.asList(recentBooksFragment.bookAdapter, readingFragment.bookAdapter);
            for (BookThumbnailAdapter adapter : adapters) {
                // Both the recently added and currently reading adapters get a partial change
                // carrying a RefreshPayload built with 100, so each rebinds the row for this book.
                adapter.notifyItemChanged(adapter.indexOfItem(book), new RefreshPayload(100));
            }
        }
    }

    @Override
    protected final void refreshDataFromService(final String action, final boolean dataChanged) {
        // Only BOOK refreshes are handled; other actions are ignored, and dataChanged is not
        // consulted.
        if ("BOOK".equals(action)) {
            handleServiceRefresh(action, new Runnable() {
                @Override
                public void run() {
                    initHomeViews();
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        runAfterApplicationInitialized(new Runnable() {
            @Override
            public void run() {
                // Services are restarted here and stopped in onPause, so they run only while the
                // activity is in the foreground.
                libraryServices.restart();
                refreshContent();
            }
        });
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // After a configuration change, each gallery fragment re-notifies its adapter and requests
        // a layout pass so its thumbnails are measured again.
        for (final HomeGalleryFragment fragment : galleryFragments) {
            fragment.invalidate();
        }
    }

    private void refreshContent() {
        runAfterApplicationInitialized(new Runnable() {
            @Override
            public void run() {
                // Refresh the library if needed
                if (mustRefresh) {
                    // The flag is reset before states are cleared, so one notifyMustRefresh call
                    // causes exactly one reset.
                    mustRefresh = false;
                    if (libraryServices != null) {
                        libraryServices.clearStates();
                    }
                }

                cloudSyncManager.sync();

                // If the notes fragment has joined the gallery list, it is hidden and removed so
                // it is neither shown nor refreshed below.
                if (galleryFragments.contains(notesFragment)) {
                    final FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.hide(notesFragment);
                    fragmentTransaction.commit();
                    galleryFragments.remove(notesFragment);
                }

                for (final HomeGalleryFragment fragment : galleryFragments) {
                    fragment.refreshList();
                }

                // The builder stays null until the deferred onCreate setup runs. When the OPDS
                // wrapper is already showing, pending gallery work is cancelled rather than
                // rebuilt. When the wrapper is hidden, for example because the network was down,
                // initOpdsGallery gets another chance to show it.
                if (opdsGalleryBuilder != null) {
                    if (ViewUtils.isVisible(opdsGalleryWrapper)) {
                        opdsGalleryBuilder.cancel();
                    } else {
                        initOpdsGallery();
                    }
                }

                // Pending shares, the welcome panel and the ad banner are updated on every
                // refresh, after the galleries.
                reloadPendingShares();
                setWelcomePanelVisibility();
                AdManager.loadBanner((AdView) findViewById(R.id.google_ads));
            }
        });
    }

    final void openCloudSetup() {
        // Scans folders for books; the import callback refreshes the home content when the scan's
        // import finishes.
        new FileImportPresenter(this, application.libraryServices.fileManager, new ImportCallback()).scanFolders();
    }

    @Override
    public final String getPageName() {
        return "Home";
    }

    @Override
    protected final int getTitleRes() {
        return R.string.home_title;
    }

    @Override
    public final LabeledComparator<BookInfos> getComparator() {
        // Null means the home screen applies no sorting of its own.
        return null;
    }

    @Override
    public void onLoadingFailed() {
    }

    @Override
    public void refreshFeedInfo() {
    }

    public void setWelcomePanelVisibility() {
        // The panel is hidden only when both galleries have items. With 2 reading books and 0
        // recent ones, the panel shows but its title stays hidden; with 0 reading books, both
        // show.
        ViewUtils.setVisible(findViewById(R.id.home_welcome_panel),
                !hasReadingBooks() || recentBooksFragment.itemCount() <= 0);
        ViewUtils.setVisible(findViewById(R.id.home_welcome_title),
                !hasReadingBooks());
    }

    private boolean hasReadingBooks() {
        return readingFragment.itemCount() > 0;
    }

    @Override
    public void onPause() {
        super.onPause();
        libraryServices.stop();
        // Sync is handed to runAfterApplicationInitialized, like the other work here that needs
        // initialized services.
        runAfterApplicationInitialized(SyncRunnable.create(cloudSyncManager));
    }

    @Override
    public final DocumentType getDocumentType() {
        return DocumentType.BOOK;
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.home_book_item;
    }

    @Override
    protected final int getLayoutRes() {
        return R.layout.home_main;
    }

    @Override
    public final int getOptionsMenuRes() {
        return 0;
    }

    private void initOpdsController() {
        // Builds the gallery builder once; later calls keep the existing builder and its
        // listeners. Entry, cover and action clicks get the OPDS entry, buy and download
        // listeners, and the download listener uses opdsFeedService.
        if (opdsGalleryBuilder == null) {
            opdsGalleryBuilder = new GalleryViewBuilder.Builder(this, opdsFeedService).build();
            opdsGalleryBuilder.entryClickListener = new OpdsEntryClickListener(this);
            opdsGalleryBuilder.onCoverClickListener = new BuyClickListener(this);
            opdsGalleryBuilder.onActionClickListener = new DownloadClickListener(this, opdsFeedService);
        }
    }

    void initHomeViews() {
        // Each fragment builds its adapter and starts an asynchronous load, so the welcome panel
        // update that follows may still see counts from before that load finishes.
        for (final HomeGalleryFragment fragment : this.galleryFragments) {
            fragment.initList(this);
        }
        setWelcomePanelVisibility();
        if (opdsGalleryView == null) {
            opdsGalleryView = findViewById(R.id.opds_gallery);
        }
        initOpdsGallery();

        // The empty-view controller is created only when the shared-books section is in the
        // layout; without it, the list has no empty view.
        opdsSharedBooksView = findViewById(R.id.opds_shared_books);
        if (opdsSharedBooksView != null) {
            emptyListController = new EmptyListController(this, opdsSharedBooksView, EmptyListArea.PENDING_SHARES_RESULT);
            sharedBooksList.setEmptyView(emptyListController.getView());
        }

        TextView titleView = (TextView) findViewById(R.id.title_pending_sharing);
        ViewUtils.setOnClickListener(titleView, new ShareInfoClickListener(this));
        morePendingSharesButton = (Button) findViewById(R.id.more_pending_shares);
        ViewUtils.setOnClickListener(morePendingSharesButton, new RefreshClickListener(this));
        // The button starts hidden; createFeedAdapter shows it when the server reports more
        // results than were loaded.
        ViewUtils.setGone(morePendingSharesButton);
    }

    private void initOpdsGallery() {
        List<OpdsCatalog> opdsCatalogs = application.getOpdsModel().getHomeGalleries();
        List<OpdsCatalog> catalogs;
        // Catalogs come from the home galleries first, capped at three, so five home galleries
        // give the first three. Failing that, only the first general gallery is used; failing
        // both, none.
        if (opdsCatalogs.size() > 0) {
            catalogs = opdsCatalogs.subList(0, Math.min(opdsCatalogs.size(), 3)); // limit to 3 visible catalogs
        } else {
            List<OpdsCatalog> defaultOpdsCatalogs = application.getOpdsModel().getGalleries();
            if (defaultOpdsCatalogs.size() > 0) {
                catalogs = Collections.singletonList(defaultOpdsCatalogs.get(0));
            } else {
                catalogs = Collections.emptyList();
            }
        }

        // The galleries show only when the feature flag does not hide OPDS catalogs, at least one
        // catalog was picked, and the network is connected.
        boolean opdsAdded = !FeatureFlags.coreFeatures.hideOpdsCatalogs() && !catalogs.isEmpty();
        boolean visible = NetworkUtils.instance.isConnected() && opdsAdded;
        // Old gallery views are always removed, so a rebuild does not duplicate them and a hidden
        // wrapper is left empty.
        opdsGalleryWrapper.removeAllViews();
        if (visible) {
            initOpdsController();
            for (OpdsCatalog catalog : catalogs) {
                View opdsGalleryChild = opdsGalleryBuilder.createView(catalog.getFeedHeader(), catalog.name, opdsGalleryWrapper);
                opdsGalleryWrapper.addView(opdsGalleryChild);
            }
        }
        ViewUtils.setVisible(opdsGalleryWrapper, visible);
    }

    @NonNull
    Observable<Boolean> openPendingShares() {
        try {
            // Opens the pending shares screen with a URL requesting 20 items, under request code
            // 1, which onActivityResult uses to reload shares. Any exception is reported with the
            // matching SyncUrls address and yields false instead of propagating.
            startActivityForResult(PendingSharesActivity.newIntent(this, cloudService.getPendingSharesUrl(true, 20)), 1);
            return Observable.just(true);
        } catch (Exception e) {
            notifyCloudErrorConnection(SyncUrls.pendingSharesUrl(true, 20), e);
            return Observable.just(false);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Request code 1 comes from openPendingShares and from the shared-book item click in
        // initDocument. RESULT_OK reloads pending shares; anything else goes to the superclass.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            reloadPendingShares();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void reloadPendingShares() {
        // The section stays hidden until a load reports success, and stays hidden when the cloud
        // is not ready.
        ViewUtils.setGone(opdsSharedBooksView);
        if (isCloudReady()) {
            // The request is deferred so that it runs on the IO scheduler. It is bound to the
            // activity lifecycle, and its boolean result is handled on the main thread by
            // onPendingSharesLoaded.
            Observable.defer((Callable) (Callable<Observable>) this::loadPendingSharesFeed)
                    .compose(RxLifecycleAndroid.bindActivity(lifecycleSubject))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe((Consumer<Boolean>) this::onPendingSharesLoaded);
        }
    }

    @Override
    public void reloadFeed() {
        reloadPendingShares();
    }

    @NonNull
    Observable<Boolean> loadPendingSharesFeed() {
        // Declared outside the try so the error report can include the URL; it is still null if
        // fetching the URL itself threw.
        String url = null;
        try {
            url = cloudService.getPendingSharesUrl(false, -1);
            // loadUrl only queues a LoaderRunnable, so true means the request started without an
            // exception; the feed itself arrives later through pushDocument.
            loadUrl(url);
            return Observable.just(true);
        } catch (Exception e) {
            notifyCloudErrorConnection(url, e);
            Log.e("HomeActivity", "doInBackground: error while loading pending shares", e);
            return Observable.just(false);
        }
    }

    public void loadUrl(final String url) {
        loadUrl(url, false);
    }

    @Override
    public void loadUrl(final String url, boolean isAppend) {
        Log.i("HomeActivity", "Load opds url " + url);

        if (loaderTask != null) {
            loaderTask.setCancelled(false);
        }

        // isAppend is true only when onLoadMore follows a next-page link.
        runAfterApplicationInitialized(new LoaderRunnable(this, url, isAppend));
    }

    @Override
    public final EmptyListArea getEmptyListArea() {
        return EmptyListArea.PENDING_SHARES_RESULT;
    }

    @Override
    public void onLoadingDataFinished() {
        // Once data loading ends, the galleries, OPDS views and shares section are reinitialized
        // after the application is ready.
        runAfterApplicationInitialized(new Runnable() {
            @Override
            public void run() {
                initHomeViews();
            }
        });
    }

    @Override
    public void openDocument(final BookInfos book) {
        BookOpener.open(BookIntentFactory.create(this, book, MnoActivityType.Home));
    }

    @Override
    public void showBooks() {
        // Not used here
    }

    @Override
    public void showCloudLogin() {
        cloudSyncManager.showLogin(null);
    }

    @Override
    public void onActivateCloudAccount() {
        // Not used
    }

    @Override
    public void onDisableCloudAccount() {
        // Not used
    }

    @Override
    public void resetCurrentTask() {
        loaderTask = null;
    }

    @Override
    public final OpdsFeedRecyclerViewAdapter getAdapter(final OpdsDocument document) {
        // The document argument is ignored; this returns whatever adapter initDocument last
        // installed, or null before any document has arrived.
        return (OpdsFeedRecyclerViewAdapter) sharedBooksList.getAdapter();
    }

    public final OpdsFeedRecyclerViewAdapter createFeedAdapter(final OpdsDocument document) {
        final SharedBookAdapter sharedBookAdapter = new SharedBookAdapter(this, this, document, this);
        // The accept, decline and default-accept handlers share the downloader's HTTP client, so
        // opdsFeedService must already be built.
        sharedBookAdapter.setActionHandlers(new AcceptInviteHandler(this, this, opdsFeedService.httpClient), new DeclineInviteHandler(this, this, opdsFeedService.httpClient), new DefaultAcceptInviteHandler(this, this, opdsFeedService.httpClient));
        // For example, 3 entries out of 10 total results shows both the section and the more
        // button. 10 of 10 hides the button, and 0 entries hides the section.
        ViewUtils.setVisible(opdsSharedBooksView, sharedBookAdapter.getEntryCount() != 0);
        ViewUtils.setVisible(morePendingSharesButton, sharedBookAdapter.getEntryCount() < document.getTotalResults().intValue());
        return sharedBookAdapter;
    }

    @Override
    public void pushDocument(OpdsDocument document) {
        initDocument(document);
    }

    @Override
    public void onLoadMore(OpdsDocument document) {
        loadUrl(document.getNextLink().href, true);
    }

    public void initDocument(OpdsDocument document) {
        // Each pushed document replaces the list's adapter with a new one, so section and button
        // visibility are recomputed for every document, including appended pages.
        final OpdsFeedRecyclerViewAdapter adapter = createFeedAdapter(document);
        sharedBooksList.setAdapter(adapter);

        adapter.onItemClickListener = view -> {
            // Only views tagged with an OpdsEntry open the details screen; its result returns
            // under request code 1 and reloads shares on RESULT_OK.
            if (view.getTag() != null && view.getTag() instanceof OpdsEntry) {
                Intent intent = OpdsBookInfosActivity.createIntent(this, (OpdsEntry) view.getTag());
                startActivityForResult(intent, 1);
            }
        };
    }

    @Override
    public void refreshDisplay() {
        refreshContent();
    }

    final void onPendingSharesLoaded(Boolean result) {
        // On success the shares section shows; on failure it stays hidden and a cloud connection
        // error is displayed.
        ViewUtils.setVisible(opdsSharedBooksView, result);
        if (!result) {
            displayCloudErrorConnection();
        }
    }

    /**
     * Used both by the library loader and by the folder scan; either way, the home content is
     * refreshed when the import ends, and sync requests are ignored.
     */
    private final class ImportCallback implements ImportListener {
        @Override
        public final void onImportFinished(final boolean hasFoundBooks) {
            refreshContent();
        }

        @Override
        public final void notifyDoSync() {
        }
    }
}
