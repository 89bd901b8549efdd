/*
 * Shows an OPDS catalog and lets the user walk through it. loadUrl starts an OpdsLoaderTask, and
 * its callback pushDocument puts the current document on documentStack before initDocument lays
 * out the new one. An acquisition feed is shown as a book list, with its facet groups turned into
 * a filter panel. Any other feed is shown as navigation entries with an optional featured gallery.
 * Back and the collection back button pop earlier documents off the stack instead of reloading
 * them. currentTask holds the single load in flight and is cancelled whenever a new load starts or
 * back is pressed. The shared objects such as client, repository and the listeners are created in
 * initCatalogue, which is deferred until the application is initialized.
 */
package com.ixrovel.android.opds.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.google.android.gms.ads.AdView;
import com.lapism.searchview.SearchView;
import com.ixrovel.android.EmptyListArea;
import com.ixrovel.android.library.activities.MnoActivity;
import com.ixrovel.android.library.util.ActivityWrapper;
import com.ixrovel.android.library.view.LoginDialogs;
import com.ixrovel.android.opds.actions.BuyClickListener;
import com.ixrovel.android.opds.actions.DownloadClickListener;
import com.ixrovel.android.opds.adapters.OpdsFeedRecyclerViewAdapter;
import com.ixrovel.android.opds.utils.GalleryViewBuilder;
import com.ixrovel.android.opds.utils.OpdsDownloader;
import com.ixrovel.android.opds.utils.OpdsLoaderTask;
import com.ixrovel.android.search.SearchController;
import com.ixrovel.android.utils.ActivityUtils;
import com.ixrovel.android.utils.DateFormatUtils;
import com.ixrovel.android.utils.DialogBuilder;
import com.ixrovel.android.utils.DisplayUtils;
import com.ixrovel.android.utils.ViewUtils;
import com.ixrovel.android.utils.sidepanel.SidePanelController;
import com.ixrovel.android.view.EmptyListController;
import com.ixrovel.android.view.EmptyRecyclerView;
import com.ixrovel.android.view.MnoLinearLayoutManager;
import com.hw.cookie.common.util.ContextHelper;
import com.hw.cookie.ebookreader.manager.LibraryManager;
import com.hw.cookie.ebookreader.model.BookStore;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.opds.feed.OpdsFeedManager;
import com.ixrovel.opds.model.Acquisition;
import com.ixrovel.opds.model.FilterDocument;
import com.ixrovel.opds.model.OpdsCatalog;
import com.ixrovel.opds.model.OpdsDocument;
import com.ixrovel.opds.model.OpdsEntry;
import com.ixrovel.opds.model.OpdsFacetGroup;
import com.ixrovel.opds.model.OpdsFeedHeader;
import com.ixrovel.util.StringUtils;

import java.util.List;
import java.util.Stack;
import java.util.concurrent.Callable;

import org.w3c.dom.Document;
import com.trello.rxlifecycle2.android.RxLifecycleAndroid;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class OpdsViewerActivity extends MnoActivity implements OpdsFeedRecyclerViewAdapter.FeedListener, OpdsLoaderTask.Callbacks {
    /**
     * The load whose result is expected next; loadUrl and onBackPressed cancel it before replacing
     * or leaving it, and resetCurrentTask clears it.
     */
    private OpdsLoaderTask currentTask;
    @BindView(R.id.featured_container)
    View featuredContainer;
    /**
     * Search link of the most recent document that had one; initDocument never clears it, so a
     * later document without a search link keeps the earlier link and the search item stays shown.
     */
    Acquisition currentLink;
    private OpdsFeedManager repository;
    /**
     * True when the intent carries FROM_IXROVEL; refreshFeedInfo then turns on the up arrow.
     */
    private boolean fromIxrovel;
    private LibraryManager library;
    /**
     * Catalog found by the ID extra, possibly null; it gives the fallback title and is passed to
     * each OpdsLoaderTask.
     */
    private OpdsCatalog feed;
    /**
     * Store looked up through the catalog's storeId; its description decides whether the infos
     * menu item appears.
     */
    private BookStore bookInfo;
    SearchController searchController;
    protected SidePanelController sidePanelController;

    @BindView(R.id.filter_panel_close)
    View collectionPanelClose;
    @BindView(R.id.book_container)
    View bookContainer;
    @BindView(R.id.main_panel)
    ViewGroup mainPanel;
    @BindView(R.id.book_gridview)
    EmptyRecyclerView bookRecyclerView;
    @BindView(R.id.listview)
    EmptyRecyclerView navigationRecyclerView;
    @BindView(R.id.featured_panel)
    ViewGroup featuredPanel;
    @BindView(R.id.navigation_back)
    ImageButton navigationBackButton;
    @BindView(R.id.navigation_title)
    TextView navigationTitle;

    /**
     * Entry view checked last; selectView unchecks it before checking another, so at most one
     * entry stays checked.
     */
    private Checkable selectedView;
    protected OpdsDocument currentDocument;
    /**
     * Topmost collection document still on documentStack, or null; it drives the navigation back
     * button and title.
     */
    protected OpdsDocument collectionDocument;
    /**
     * The featured list last rendered into featuredPanel, kept by reference so the same list is
     * not rebuilt into views twice.
     */
    private List<Acquisition> featuredLinks;

    private GalleryViewBuilder feedController;

    /**
     * Three separate download listeners that share the same client; tileAdapter is also the
     * gallery's action listener.
     */
    private DownloadClickListener rowAdapter;
    private DownloadClickListener thumbnailAdapter;
    private DownloadClickListener tileAdapter;

    /**
     * Set for launches without FROM_IXROVEL so the first shown document is saved as a catalog;
     * initDocument clears it after one try.
     */
    private boolean shouldRecordHome;

    private BuyClickListener dataSource;

    /**
     * Earlier documents, oldest at the bottom; the current document is held in currentDocument,
     * not on the stack.
     */
    private Stack<OpdsDocument> documentStack;

    private OpdsFeedRecyclerViewAdapter navigationAdapter;
    /**
     * getAdapter returns this one for acquisition documents and navigationAdapter otherwise, so
     * the loader can append pages to the right list.
     */
    private OpdsFeedRecyclerViewAdapter bookAdapter;

    protected OpdsDownloader client;

    @BindView(R.id.google_ads)
    AdView adView;
    private EmptyListController emptyViewController;

    /**
     * Every intent built here carries FROM_IXROVEL, so the feed opened this way is not recorded as
     * a new home catalog and the toolbar shows an up arrow.
     */
    public static Intent createIntent(Activity activity, String url) {
        Intent intent = new Intent(activity, OpdsViewerActivity.class);
        intent.putExtra("URL", url);
        intent.putExtra("FROM_IXROVEL", true);
        return intent;
    }

    /**
     * The ID extra lets initCatalogue look the catalog up in the repository; when it is absent,
     * 0 is used as the key.
     */
    public static Intent createFeedIntent(Activity activity, OpdsCatalog feed) {
        Intent intent = createIntent(activity, feed.url);
        intent.putExtra("TITLE", feed.title);
        intent.putExtra("ID", feed.id);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created before anything else because onBackPressed reads its size even if initCatalogue
        // has not run yet.
        documentStack = new Stack<>();

        setContentView(R.layout.opds_viewer_main);
        int textColor = ViewUtils.resolveColor(this, R.attr.filterPanelTextColor);
        ViewUtils.tint((ImageView) this.collectionPanelClose, textColor);
        ViewUtils.setOnClick(this.collectionPanelClose, new CollectionPanelCloseListener(this));
        ViewUtils.setOnClick(this.navigationBackButton, new NavigationBackListener(this));
        this.navigationRecyclerView.setLayoutManager(new MnoLinearLayoutManager(this, 1, false));
        this.bookRecyclerView.setGridLayoutManager(1, R.dimen.ListGridViewColumnWidth, 1);

        // The toolbar container is hidden while the search view is open and shown again when it
        // closes or a query is submitted.
        final View view = findViewById(R.id.toolbar_container);
        this.searchController = new SearchController(this, new SearchView.OnOpenCloseListener() {
            @Override
            public boolean onClose() {
                ViewUtils.setVisible(view);
                return true;
            }

            @Override
            public boolean onOpen() {
                ViewUtils.setGone(view);
                return true;
            }
        }, new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                OpdsViewerActivity activity = OpdsViewerActivity.this;
                // The query goes to currentLink, the search link of the last document that offered
                // one; the search item is shown only while it is non-null.
                OpdsSearchTask task = new OpdsSearchTask(activity.currentLink, query);
                // The loading state is posted to the main thread before the search subscription
                // starts.
                AndroidSchedulers.mainThread().scheduleDirect(new ShowLoadingRunnable(task, activity));
                // defer runs task.search only at subscription, on the IO scheduler; bindActivity
                // ends the stream at the matching lifecycle event, so the handlers do not run on a
                // finished activity.
                Observable.defer((Callable) ((Callable<Observable>) () -> task.search(activity)))
                        .compose(RxLifecycleAndroid.bindActivity(activity.lifecycleSubject))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new SearchSuccessHandler(task, activity), new SearchErrorHandler(task, activity));
                // Search is hidden and the toolbar restored at once, without waiting for the
                // results.
                OpdsViewerActivity.this.searchController.setSearchVisible(false);
                ViewUtils.setVisible(view);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return true;
            }
        });
        this.searchController.bind();

        // Deferred because initCatalogue reads the OPDS model and collection store from the
        // application.
        runAfterApplicationInitialized(() -> initCatalogue());
    }

    final void closeSidePanel() {
        this.sidePanelController.setPanelOpen(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Deferred the same way as initCatalogue, on every resume.
        runAfterApplicationInitialized(new AdViewLoader(this));
    }

    protected final void initCatalogue() {
        this.repository = this.application.getOpdsModel();
        this.library = this.application.getCollectionStore();
        this.client = new OpdsDownloader(this.application);
        this.rowAdapter = new DownloadClickListener(this, this.client);
        this.thumbnailAdapter = new DownloadClickListener(this, this.client);
        this.tileAdapter = new DownloadClickListener(this, this.client);
        this.dataSource = new BuyClickListener(this);
        this.feedController = new GalleryViewBuilder.Builder(this, this.client).build();

        this.feedController.onCoverClickListener = this.dataSource;
        this.feedController.onActionClickListener = this.tileAdapter;
        // Taps on entries inside the gallery go through the same path as list taps, but there is
        // no view to check.
        this.feedController.entryClickListener = this::openEntry;

        // Built before loadUrl because each OpdsLoaderTask receives it; refreshFeedInfo checks for
        // null since onStart can run earlier.
        this.emptyViewController = new EmptyListController(this, this.mainPanel, getEmptyListArea());
        this.bookRecyclerView.setEmptyView(this.emptyViewController.getView());
        Intent intent = getIntent();
        // Without an ID extra, 0 is looked up; a null result leaves feed and bookInfo null, which
        // the later code allows.
        int intExtra = intent.getIntExtra("ID", 0);
        this.feed = this.repository.findById(intExtra);
        if (feed != null && feed.storeId != null) {
            this.bookInfo = library.findBookStore(feed.storeId);
        }

        // The URL comes from the URL extra first, then from the intent data, and otherwise from a
        // built-in default catalog.
        String url = getIntent().getStringExtra("URL");
        if (url == null) {
            if (getIntent().getData() != null) {
                url = getIntent().getData().toString();
                StringBuilder sb = new StringBuilder();
                sb.append("Open opds ");
                sb.append(url);
            } else {
                url = "http://www.feedbooks.com/catalog.atom";
            }
        }
        loadUrl(url);
        // Only a launch without FROM_IXROVEL, such as one from an external link, asks initDocument
        // to save the first document as a catalog. The flag is then cleared after one try.
        boolean notFromIxrovel = false;
        this.fromIxrovel = getIntent().hasExtra("FROM_IXROVEL");
        if (!this.fromIxrovel) {
            notFromIxrovel = true;
        }
        this.shouldRecordHome |= notFromIxrovel;

        this.sidePanelController = new SidePanelController(this,
                getResources().getDimensionPixelSize(R.dimen.sidepanelWidth),
                R.id.collections_container,
                R.id.drawer_layout,
                R.id.main_panel);
        initSidePanelControllerState();
    }

    /**
     * The panel starts open only on large screens; subclasses may override this.
     */
    protected void initSidePanelControllerState() {
        sidePanelController.setPanelOpen(DisplayUtils.isLargeScreen());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Before any document arrives, the title falls back to the catalog's display title.
        refreshFeedInfo();
    }

    @Override
    public EmptyListArea getEmptyListArea() {
        return EmptyListArea.SEARCH_EMPTY_RESULT;
    }

    @Override
    public void showBooks() {
        ViewUtils.setVisible(this.bookContainer);
        ViewUtils.setGone(this.featuredContainer);
    }

    /**
     * Shows the document as current without touching documentStack; callers push or pop first. It
     * also refreshes the search item, the home record, the back button, the adapters, the side
     * panel and the toolbar texts.
     */
    public void initDocument(OpdsDocument document) {
        StringBuilder sb = new StringBuilder();
        sb.append("Init document ");
        sb.append(document);
        boolean acquisition = document.isAcquisition();
        StringBuilder sb2 = new StringBuilder();
        sb2.append("Init isAcquisition ");
        sb2.append(acquisition);
        StringBuilder sb3 = new StringBuilder();
        sb3.append("Init hasFeaturedLinks ");
        sb3.append(document.hasFeaturedLinks());
        this.currentDocument = document;
        Acquisition searchLink = document.getSearchLink();
        if (searchLink != null) {
            this.currentLink = searchLink;
        }
        ViewUtils.setItemShown(getSupportToolbar().getMenu().findItem(R.id.menu_search), this.currentLink != null);
        // The buy listener needs the document that is now shown.
        this.dataSource.entry = document;
        if (this.shouldRecordHome) {
            if (this.repository.saveIfNeeded(new OpdsCatalog(document.getTitle(), document.getUrl()))) {
                // Sets the home screen's dirty flag only when saveIfNeeded returns true.
                OpdsHomeActivity.isDirty = true;
            }
            // Cleared even when nothing was saved, so only the first document of the session is
            // considered.
            this.shouldRecordHome = false;
        }
        // The back button and title describe the collection below, not the current document.
        ViewUtils.setShown(this.navigationBackButton, this.collectionDocument != null);
        ViewUtils.setText(this.navigationTitle, this.collectionDocument != null ? this.collectionDocument.getTitle() : null);
        // An acquisition feed always shows its books; the filter panel is rebuilt only when the
        // feed has facet groups.
        if (acquisition) {
            List<OpdsFacetGroup> facetGroups = document.getLinks().facetGroups;
            if (facetGroups.size() > 0) {
                OpdsDocument filterDocument = buildFilterDocument(document.header, document.getLinks().facetGroups);
                this.navigationAdapter = createAdapter(this, this.navigationRecyclerView.getContext(), filterDocument, this, true);
                bindAdapter(this.navigationRecyclerView, this.navigationAdapter);
            }
            showBooks();
            this.bookAdapter = createAdapter(this, this.bookRecyclerView.getContext(), document, this, false);
            bindAdapter(this.bookRecyclerView, this.bookAdapter);
            MenuItem findItem = getSupportToolbar().getMenu().findItem(R.id.open_navigation_panel);
            // The panel menu item is shown only when the navigation adapter has entries; for
            // example, a filter document with one header and two links gives three entries and
            // keeps the drawer unlocked.
            boolean noNavigation = this.navigationAdapter == null || this.navigationAdapter.getEntryCount() == 0;
            ViewUtils.setItemShown(findItem, !noNavigation);
            if (noNavigation) {
                this.sidePanelController.disablePanel();
            } else {
                // unlock the drawer on the end side
                this.sidePanelController.drawerLayout.setDrawerLockMode(0, 8388613);
                // On small screens the panel is closed so the book list is not covered.
                if (!DisplayUtils.isLargeScreen()) {
                    sidePanelController.setPanelOpen(false);
                }
            }
        } else {
            // Returns how many featured feeds are on screen; a positive count shows the featured
            // container.
            int updateFeaturedPanel = updateFeaturedPanel(document);
            StringBuilder sb4 = new StringBuilder();
            sb4.append("nbFeaturedFeeds ");
            sb4.append(updateFeaturedPanel);
            ViewUtils.setShown(this.featuredContainer, updateFeaturedPanel > 0);
            this.navigationAdapter = createAdapter(this, this.navigationRecyclerView.getContext(), document, this, true);
            bindAdapter(this.navigationRecyclerView, this.navigationAdapter);
            boolean showBookList = true;
            // The document is also put in the book list only on small screens with no featured
            // feeds; with 2 featured feeds, or on a large screen, it appears only in the
            // navigation list.
            if (updateFeaturedPanel != 0 || DisplayUtils.isLargeScreen()) {
                showBookList = false;
            }
            if (showBookList) {
                this.bookAdapter = createAdapter(this, this.bookRecyclerView.getContext(), document, this, false);
                bindAdapter(this.bookRecyclerView, this.bookAdapter);
            }
            ViewUtils.setShown(this.bookContainer, showBookList);

            // On small screens an open drawer is closed so the new navigation content is visible.
            if (!DisplayUtils.isLargeScreen()) {
                View view = this.sidePanelController.panelView;
                if (this.sidePanelController.drawerLayout != null && this.sidePanelController.drawerLayout.isDrawerOpen(view)) {
                    this.sidePanelController.setPanelOpen(false);
                }
            }
        }
        refreshFeedInfo();
        if (getSupportToolbar().findViewById(R.id.open_navigation_panel) != null) {
            DateFormatUtils.refresh();
        }
    }

    /**
     * Hook for subclasses to supply another adapter; isNavigation is true for the navigation or
     * filter list.
     */
    protected OpdsFeedRecyclerViewAdapter createAdapter(MnoActivity mnoActivity, Context context, OpdsDocument opdsDocument, OpdsFeedRecyclerViewAdapter.FeedListener listener, boolean isNavigation) {
        return new OpdsFeedRecyclerViewAdapter(mnoActivity, context, opdsDocument, listener, isNavigation);
    }

    private void bindAdapter(RecyclerView recyclerView, OpdsFeedRecyclerViewAdapter adapter) {
        // Every list gets the same four shared listeners.
        adapter.setClickListeners(this.rowAdapter, this.thumbnailAdapter, this.tileAdapter, this.dataSource);
        recyclerView.setAdapter(adapter);
        // A new item click listener is attached on every bind.
        adapter.onItemClickListener = createItemClickListener();
    }

    /**
     * Only views whose tag is an OpdsEntry react; views that are not Checkable are passed as null.
     */
    protected View.OnClickListener createItemClickListener() {
        return view -> {
            if (view.getTag() != null) {
                if (view.getTag() instanceof OpdsEntry) {
                    handleEntryClick((OpdsEntry) view.getTag(), view instanceof Checkable ? (Checkable) view : null);
                }
            }
        };
    }

    /**
     * Order of choice: disabled entries are ignored, books open the info screen, otherwise the
     * first navigation link is loaded here, else the first external link is opened outside, else a
     * toast is shown. For example, an entry with no navigation links and two external links opens
     * the first external one.
     */
    private void handleEntryClick(OpdsEntry entry, Checkable view) {
        if (entry != null) {
            if (entry.disabled) {
                return;
            }
            if (entry.isBook()) {
                openOpdsBookEntry(entry);
                return;
            }
            List<Acquisition> list = entry.getLinks().navigationLinks;
            if (list.size() > 0) {
                selectView(view);
                loadUrl(list.get(0).url);
            } else {
                List<Acquisition> list2 = entry.getLinks().externalLinks;
                if (list2.size() > 0) {
                    selectView(view);
                    ActivityUtils.openUrl(list2.get(0).url, this);
                } else {
                    showToast(R.string.failed_to_find_a_link, 0);
                }
            }
        }
    }

    private void selectView(Checkable checkable) {
        ViewUtils.setChecked(this.selectedView, false);

        ViewUtils.setChecked(checkable, true);
        this.selectedView = checkable;
    }

    /**
     * Each titled facet group adds a header entry, then one entry per link. For example, a titled
     * group with 3 links and an untitled group with 2 give 1 + 3 + 2 = 6 entries.
     */
    private OpdsDocument buildFilterDocument(OpdsFeedHeader header, List<OpdsFacetGroup> list) {
        FilterDocument filterDocument = new FilterDocument(header);
        filterDocument.setTitle(getString(R.string.filter));
        for (OpdsFacetGroup opdsFacetGroup : list) {
            if (!org.apache.commons.lang.StringUtils.isEmpty(opdsFacetGroup.title)) {
                filterDocument.addEntry(FilterDocument.createHeaderEntry(opdsFacetGroup));
            }
            for (Acquisition link : opdsFacetGroup) {
                filterDocument.addEntry(FilterDocument.createLinkEntry(link));
            }
        }
        // initDocument sets currentDocument before calling this, so the URL is that of the
        // document being shown.
        filterDocument.setUrl(this.currentDocument.getUrl());
        return filterDocument;
    }

    /**
     * Rebuilds featuredPanel only when the document brings a different, non-empty featured list,
     * with one gallery view per link. It returns the size of the list last rendered.
     */
    private int updateFeaturedPanel(OpdsDocument document) {
        if (document.hasFeaturedLinks()) {
            List<Acquisition> featuredFeeds = document.getLinks().featuredLinks;
            int size = document.getLinks().featuredLinks.size();
            if (featuredFeeds != this.featuredLinks && size > 0) {
                this.featuredPanel.removeAllViews();
                for (Acquisition link : document.getLinks().featuredLinks) {
                    this.featuredPanel.addView(this.feedController.createView(document.header, link.url, this.featuredPanel));
                }
                this.featuredLinks = featuredFeeds;
            }
        }
        return this.featuredLinks != null ? this.featuredLinks.size() : 0;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_opds, menu);
        ViewUtils.tintMenu(menu, ViewUtils.resolveColor(this, R.attr.actionBarMenuColor));
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The infos item shows only when bookInfo has a non-empty description; the infos branch of
        // handleMenuItem dereferences bookInfo and relies on this.
        ViewUtils.setItemShown(menu.findItem(R.id.infos), org.apache.commons.lang.StringUtils.isNotEmpty((this.bookInfo != null) ? this.bookInfo.description : null));
        return true;
    }

    /**
     * View clicks are routed by view id through the same handling as menu items.
     */
    public void onClick(View view) {
        handleMenuItem(view.getId());
    }

    /**
     * Returns false for unknown ids so onOptionsItemSelected falls through to the superclass.
     */
    private boolean handleMenuItem(int itemId) {
        if (itemId == android.R.id.home) {
            finish();
        } else if (itemId == R.id.menu_search) {
            this.searchController.setSearchVisible(true);
        } else if (itemId == R.id.open_navigation_panel) {
            this.sidePanelController.togglePanel();
        } else if (itemId == R.id.infos) {
            DialogBuilder.showInfoDialog(this, this.bookInfo.name, this.bookInfo.description, null);
        } else {
            return false;
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        return handleMenuItem(menuItem.getItemId()) || super.onOptionsItemSelected(menuItem);
    }

    protected void openOpdsBookEntry(OpdsEntry opdsEntry) {
        startActivity(OpdsBookInfosActivity.createIntent(this, opdsEntry));
    }

    /**
     * Returns the first non-empty of the document title and the catalog display title, each
     * trimmed to null; a title of only spaces falls through to the catalog.
     */
    public String buildTitle() {
        return ContextHelper.firstNonEmpty(this.currentDocument != null ? org.apache.commons.lang.StringUtils.trimToNull(this.currentDocument.getTitle()) : null, this.feed != null ? org.apache.commons.lang.StringUtils.trimToNull(this.feed.getDisplayTitle()) : null);
    }

    @Override
    public void refreshFeedInfo() {
        this.supportActionBar.setTitle(buildTitle());
        // Acquisition documents show a book count equal to the larger of totalResults and the
        // loaded entries. For example, totalResults 0 with 20 entries loaded gives 20, and 500
        // with 20 loaded gives 500.
        this.supportActionBar.setSubtitle((this.currentDocument == null || !this.currentDocument.isAcquisition()) ? null : getResources().getQuantityString(R.plurals.plural_nb_books, Integer.valueOf(Math.max(this.currentDocument.getTotalResults().intValue(), this.currentDocument.getEntries().size())).intValue(), Integer.valueOf(Math.max(this.currentDocument.getTotalResults().intValue(), this.currentDocument.getEntries().size()))));
        if (this.fromIxrovel) {
            this.supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
        if (this.emptyViewController != null) {
            this.emptyViewController.update(getEmptyListArea());
        }
    }

    /**
     * Each press goes back one document; only when the stack is empty does the activity handle it
     * normally.
     */
    @Override
    public void onBackPressed() {
        boolean handled = false;
        if (this.documentStack.size() > 0) {
            if (this.currentTask != null) {
                // Cancelled so that a load still in flight does not push its document after going
                // back.
                this.currentTask.setCancelled(true);
            }
            OpdsDocument previous = this.documentStack.pop();
            updateCollectionDocument();
            initDocument(previous);
            handled = true;
        }
        if (!handled) {
            super.onBackPressed();
        }
    }

    /**
     * Walks from the bottom to the top and keeps the last match, which is the topmost collection
     * still stacked, or null.
     */
    private void updateCollectionDocument() {
        this.collectionDocument = null;
        for (OpdsDocument opdsDocument : this.documentStack) {
            if (opdsDocument.isCollection()) {
                this.collectionDocument = opdsDocument;
            }
        }
    }

    @Override
    public void resetCurrentTask() {
        currentTask = null;
    }

    /**
     * Callback from the loader for a freshly loaded document: the current one is saved first, then
     * the new one is shown.
     */
    @Override
    public void pushDocument(OpdsDocument document) {
        pushDocumentToStack();
        initDocument(document);
    }

    protected void pushDocumentToStack() {
        // On the first load there is no current document, so nothing is pushed and back then
        // leaves the activity.
        if (currentDocument != null) {
            if (currentDocument.isCollection()) {
                // Pushing a collection makes it the target of the navigation back button.
                this.collectionDocument = this.currentDocument;
            }
            StringBuilder sb = new StringBuilder();
            sb.append("documentStack: ");
            sb.append(this.documentStack.size());
            this.documentStack.push(this.currentDocument);
        }
    }

    protected final Document fetchDocument(String url) {
        // A null URL returns null without any request.
        if (url == null) {
            return null;
        }
        return this.client.fetchResponse(url).document;
    }

    public void loadUrl(String url) {
        // A plain load replaces the shown content; append is false.
        loadUrl(url, false);
    }

    @Override
    public void loadUrl(String url, boolean append) {
        StringBuilder sb = new StringBuilder();
        sb.append("Load opds url ");
        sb.append(url);
        sb.append(", opds: ");
        sb.append(this.feed);
        // The previous task is cancelled before it is replaced, as in onBackPressed.
        if (this.currentTask != null) {
            this.currentTask.setCancelled(true);
        }
        this.currentTask = new OpdsLoaderTask(url, append, this, this.emptyViewController, this.feed, this.client, this);
        this.currentTask.load();
    }

    @Override
    public final OpdsFeedRecyclerViewAdapter getAdapter(OpdsDocument document) {
        return document.isAcquisition() ? this.bookAdapter : this.navigationAdapter;
    }

    /**
     * Loads the next page with append set; a document without a next link loads nothing.
     */
    @Override
    public void onLoadMore(OpdsDocument document) {
        if (!(document == null || document.getNextLink() == null)) {
            loadUrl(document.getNextLink().url, true);
        }
    }

    @Override
    public void onLoadingFailed() {
    }

    /**
     * Two dialogs are possible: one with a registration option when registerUrl is non-empty, and
     * a plain login dialog otherwise.
     */
    public void onAuthenticationRequired(final String url, final String registerUrl, final boolean append) {
        LoginDialogs.LoginListenerAdapter listener = new LoginDialogs.LoginListenerAdapter() {
            @Override
            public final void onCredentialsEntered(String login, String password) {
                // Credentials are stored for this URL before the same load is retried, with the
                // original append flag.
                OpdsViewerActivity.this.client.httpClient.addCredentials(url, login, password);
                OpdsViewerActivity.this.loadUrl(url, append);
            }

            @Override
            public final void onRegister(String login, String password) {
                ActivityUtils.openUrl(registerUrl, OpdsViewerActivity.this);
            }

            @Override
            public final void onCancel() {
            }
        };
        if (!StringUtils.isEmpty(registerUrl)) {
            LoginDialogs.createOpdsLoginDialog(this, R.layout.dialog_opds_login, R.string.login_required, R.string.please_enter_login_and_password, R.string.connect, R.string.cancel_label, listener);
            return;
        }
        LoginDialogs.createLoginRequiredDialog((ActivityWrapper) this, R.string.login_required, R.string.please_enter_login_and_password, 0, R.string.connect, R.string.cancel_label, (LoginDialogs.LoginListener) listener);
    }

    @Override
    public final String getPageName() {
        return "OpdsViewer";
    }

    /**
     * For example, with stack [A, B, C] and A as collectionDocument, C, B and A are popped,
     * stopping when A comes off. updateCollectionDocument then finds nothing and A is shown. If
     * collectionDocument is not on the stack, popping stops at the empty stack.
     */
    final void backToCollection() {
        if (this.documentStack.size() > 0 && this.collectionDocument != null) {
            OpdsDocument document = this.collectionDocument;
            boolean found = false;
            // pop until the collection document or the bottom of the stack is reached
            while (!found) {
                OpdsDocument popped = this.documentStack.pop();
                if (this.collectionDocument == popped || this.documentStack.isEmpty()) {
                    found = true;
                }
            }
            updateCollectionDocument();
            initDocument(document);
        }
    }

    /**
     * Entry taps from the gallery have no list view to check.
     */
    final void openEntry(OpdsEntry opdsEntry) {
        handleEntryClick(opdsEntry, null);
    }

    @Override
    public final int getNavigationIconRes() {
        return R.drawable.ic_close;
    }

    @Override
    public final int getOptionsMenuRes() {
        return R.menu.menu_opds;
    }
}
