/*
 * Shows the catalogs home screen: a list of categories (stores, purchases, the user's feeds) under
 * a header holding a suggested-stores strip and a row of galleries. onCreate adds the header
 * before setting the adapter, then fills both. onStart requests the license feed when no visible
 * feed is cached, and the feed callback and onLoadingDataFinished both call refreshCatalogs, which
 * rebuilds the category tree and the header. The catalog dialog keeps its positive button enabled
 * only while the URL passes isValidUrl. Deleting selected catalogs asks for confirmation first.
 */
package com.ixrovel.android.opds.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.BindString;
import butterknife.BindView;

import com.google.android.gms.ads.AdView;
import com.ixrovel.android.library.activities.MnoActivityType;
import com.ixrovel.android.library.activities.TabbedActivity;
import com.ixrovel.android.opds.actions.BuyClickListener;
import com.ixrovel.android.opds.actions.DownloadClickListener;
import com.ixrovel.android.opds.adapters.OpdsFeedRecyclerViewAdapter;
import com.ixrovel.android.opds.adapters.SuggestedStoreAdapter;
import com.ixrovel.android.opds.utils.GalleryViewBuilder;
import com.ixrovel.android.opds.utils.OpdsCollection;
import com.ixrovel.android.opds.utils.OpdsDownloader;
import com.ixrovel.android.utils.DialogBuilder;
import com.ixrovel.android.utils.DialogUtils;
import com.ixrovel.android.utils.EditTextUtils;
import com.ixrovel.android.utils.SimpleTextWatcher;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.opds.feed.OpdsFeedManager;
import com.ixrovel.opds.model.OpdsCatalog;
import com.ixrovel.opds.model.OpdsType;
import com.meetme.android.horizontallistview.HorizontalListView;
import com.trello.rxlifecycle2.android.RxLifecycleAndroid;

import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class OpdsHomeActivity extends TabbedActivity implements OpdsFeedRecyclerViewAdapter.FeedListener {

    /**
     * Filled by OpdsHomeActivity_ViewBinding. The fields marked Nullable may be missing from the
     * layout.
     */
    @BindView(R.id.listview)
    ListView listView;
    @Nullable
    @BindView(R.id.google_ads)
    AdView adView;
    @Nullable
    @BindView(R.id.suggested_stores)
    HorizontalListView suggestedStores;

    /**
     * These strings are read by buildCollection, so binding must be finished before the first call
     * to it.
     */
    @BindString(R.string.stores)
    String storesCategoryTitle;
    @BindString(R.string.my_purchases)
    String myPurchasesCategoryTitle;
    @BindString(R.string.my_stores)
    String myFeedsCategoryTitle;

    /**
     * refreshCatalogs replaces its collection each time, and onDeleteSelectedOpds reads its
     * selected catalogs.
     */
    OpdsFeedRecyclerViewAdapter catalogAdapter;
    OpdsCollection myFeedsCollection;
    /** The category row that opens the store purchases. */
    OpdsCollection myPurchasesCollection;

    /**
     * Taken from the application in onCreate; every feed, store and gallery list on this screen
     * comes from it.
     */
    OpdsFeedManager catalogRepository;
    GalleryViewBuilder galleryHelper;
    private OpdsDownloader entryHelper;

    public static boolean isDirty;
    private LinearLayout headerLayout;

    public OpdsHomeActivity() {
        super(MnoActivityType.Catalogs);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on super.onCreate having set application and bound the views, because listView is
        // used a few lines below.
        catalogRepository = application.getOpdsModel();
        entryHelper = new OpdsDownloader(application);

        headerLayout = new LinearLayout(this);
        headerLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        headerLayout.setOrientation(LinearLayout.VERTICAL);

        // The header is added before setAdapter, as ListView requires on older platform versions.
        listView.addHeaderView(headerLayout);

        catalogAdapter = new OpdsFeedRecyclerViewAdapter(this, buildCollection());
        catalogAdapter.listener = this;
        listView.setAdapter(catalogAdapter);
        listView.setOnItemClickListener(new CatalogClickListener(this));
        listView.setOnItemLongClickListener(new CatalogLongClickListener(this));

        populateSuggestedStores();
    }

    /**
     * Rebuilds the gallery builder and clears the header on each call, so refreshCatalogs can run
     * it again. The suggested-stores strip is added only when such stores exist.
     */
    private void populateSuggestedStores() {

        galleryHelper = new GalleryViewBuilder.Builder(this, entryHelper).build();
        galleryHelper.onCoverClickListener = new BuyClickListener(this);
        galleryHelper.onActionClickListener = new DownloadClickListener(this, entryHelper);
        galleryHelper.entryClickListener = new OpenHomeEntryClickListener(this);

        if(headerLayout != null) {
            headerLayout.removeAllViews();
        }

        // The adapter is set on the bound suggestedStores field, not on a view looked up inside
        // the inflated stripe.
        List<OpdsCatalog> stores = catalogRepository.getFeeds(true, OpdsType.SUGGESTED_STORE);

        if(!stores.isEmpty()) {
            View stripe = getLayoutInflater().inflate(R.layout.suggested_stores_gallery, null);

            headerLayout.addView(stripe);
            if (stripe != null) {
                SuggestedStoreAdapter adapter = new SuggestedStoreAdapter(this, stores);
                suggestedStores.setAdapter(adapter);
                suggestedStores.setOnItemClickListener(new CollectionClickListener(this));
            }
        }

        List<OpdsCatalog> galleries = catalogRepository.getHomeGalleries();
        List<OpdsCatalog> feeds = catalogRepository.getGalleries();

        // Only the first entry of getGalleries is added to the home galleries.
        if(feeds.size() > 0) {
            galleries.add(feeds.get(0));
        }

        // Sorted in reverse of the repository comparator before the views are created in that
        // order.
        Collections.sort(galleries, Collections.reverseOrder(catalogRepository.comparator));

        for(OpdsCatalog gallery : galleries) {
            View view = galleryHelper.createView(gallery.getFeedHeader(), gallery.url, headerLayout);
            headerLayout.addView(view);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs only after the application has finished initializing.
        runAfterApplicationInitialized(new RefreshHomeRunnable(this));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Asks for the license feed only when no visible feed is cached. The request is bound to
        // lifecycleSubject so it follows the activity lifecycle, and refreshCatalogs runs when it
        // completes.
        runAfterApplicationInitialized(() -> {
            List<OpdsCatalog> feeds = OpdsFeedManager.filterVisible(catalogRepository.cache.values());
            if (feeds.size() == 0) {
                catalogRepository.updateFeed(getLicenseManager().buildOpdsFeedUrl(), this::refreshCatalogs, RxLifecycleAndroid.bindActivity(lifecycleSubject));
            }
        });
    }

    /**
     * Both the category list and the header are rebuilt from the repository's current state.
     */
    void refreshCatalogs() {
        catalogAdapter.setCollection(buildCollection());
        populateSuggestedStores();
    }

    /**
     * Builds a fresh tree each call: an untitled root, a stores category only when stores exist,
     * the purchases category and the user's feeds category, always present and selected. myFeedsCollection is replaced
     * each time.
     */
    OpdsCollection buildCollection() {
        OpdsCollection root = OpdsCollection.createCategory("", -1),
                storesCategory = OpdsCollection.createCategory(storesCategoryTitle, 0);
        myFeedsCollection = OpdsCollection.createCategory(myFeedsCategoryTitle, 1);
        myPurchasesCollection = OpdsCollection.createCategory(myPurchasesCategoryTitle, 2);

        myFeedsCollection.selected = true;

        List<OpdsCatalog> stores = catalogRepository.getFeeds(true, OpdsType.STORE);
        if (!stores.isEmpty()) {
            for (OpdsCatalog store : stores) {
                addCatalog(storesCategory, store);
            }
            root.addChild(storesCategory);
        }

        root.addChild(myPurchasesCollection);

        List<OpdsCatalog> catalogs = catalogRepository.getCatalogs();
        for (OpdsCatalog catalog : catalogs) {
            addCatalog(myFeedsCollection, catalog);
        }
        root.addChild(myFeedsCollection);

        root.flatten();

        return root;
    }

    /**
     * Null catalogs are skipped instead of being added as empty rows.
     */
    private static void addCatalog(OpdsCollection feedsCategory, OpdsCatalog catalog) {
        if (catalog != null) {
            feedsCategory.addChild(new OpdsCollection(catalog));
        }
    }

    /**
     * Opens the catalog in OpdsViewerActivity.
     */
    void openCatalog(OpdsCatalog catalog) {
        startActivity(OpdsViewerActivity.createFeedIntent(this, catalog));
    }

    @Override
    public final String getPageName() {
        return "OpdsHome";
    }

    @Override
    protected final int getLayoutRes() {
        return R.layout.opds_home_main;
    }

    @Override
    protected final int getTitleRes() {
        return R.string.catalogs_title;
    }

    @Override
    public final int getOptionsMenuRes() {
        return 0;
    }

    @Override
    public void onCreateNewOpds() {
        // A null catalog opens the dialog in create mode with empty fields.
        showCatalogDialog(null);
    }

    /**
     * An existing catalog fills the fields and labels the button "save"; null gives empty fields
     * and "create". One listener handles both buttons. The dialog is shown before getButton is
     * called because AlertDialog creates its buttons only when shown. The positive button is then
     * re-checked after every URL edit.
     */
    void showCatalogDialog(OpdsCatalog catalog) {
        AlertDialog.Builder builder = DialogBuilder.create(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_opds_create, null);

        String title = "", url = "";
        if (catalog != null) {
            title = catalog.title;
            url = catalog.url;
        }

        EditText titleInput = ((EditText) view.findViewById(com.google.android.gms.R.id.title_view));
        EditText urlInput = ((EditText) view.findViewById(R.id.url_widget));
        EditTextUtils.setText(titleInput, title);
        EditTextUtils.setText(urlInput, url);
        builder.setView(view);

        SaveCollectionListener createListener = new SaveCollectionListener(this, titleInput, urlInput, catalog);
        builder.setPositiveButton(catalog == null ? R.string.create : R.string.save_label, createListener);
        builder.setNegativeButton(R.string.cancel_label, createListener);

        AlertDialog dialog = builder.create();
        DialogUtils.show(this, dialog, false);
        final View positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setEnabled(isValidUrl(url));

        urlInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public final void afterTextChanged(Editable s) {
                String url = s.toString();
                boolean valid = isValidUrl(url);
                positiveButton.setEnabled(valid);
            }
        });
    }

    static String normalizeUrl(String catalogURL) {
        if (!catalogURL.contains("://")) {
            return "http://" + catalogURL;
        } else {
            return catalogURL;
        }
    }

    private static boolean isValidUrl(String url) {
        if (url == null || url.length() == 0) {
            return false;
        }

        String sanitizedUrl = normalizeUrl(url);
        try {
            new URL(sanitizedUrl.replace("opds://", "http://"));
            return true;
        } catch (Exception e) {
            Log.w("OpdsHomeActivity", "Malformed: " + e.getMessage());
        }
        return false;
    }

    @Override
    public void onLoadingDataFinished() {
        super.onLoadingDataFinished();
        // The category tree and the header are rebuilt once the data has loaded.
        refreshCatalogs();
    }

    @Override
    public void onDeleteSelectedOpds() {
        // The confirmation message counts the selected catalogs; "yes" hands the sync task to
        // CancelDialogListener, and "no" only dismisses.
        SyncCollectionsRunnable syncTask = new SyncCollectionsRunnable(this);
        Set<OpdsCatalog> selectedCatalogs = catalogAdapter.selectedCatalogs;
        AlertDialog.Builder builder = DialogBuilder.create(this);
        builder.setTitle(getString(R.string.deleting));
        builder.setMessage(String.format(getString(R.string.confirm_delete_selected_catalogs), Integer.toString(selectedCatalogs.size())));
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.yes, new CancelDialogListener(this, syncTask));
        builder.setNegativeButton(R.string.no, new DismissDialogListener(this));
        DialogUtils.show(this, builder.create(), false);
    }
}
