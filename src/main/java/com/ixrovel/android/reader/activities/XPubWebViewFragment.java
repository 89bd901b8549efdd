/*
 * Runs xpub content in the shared EPUB3 web-view fragment. onCreateView inflates the layout, finds
 * the web view and screenshot view, and creates the script bridge, and init, which runs once,
 * wires the presenter, storage manager, configuration and optional pre-Nougat loopback server.
 * loadXPubPage, which needs the presenter from init, registers the page's script interfaces and
 * loads xpub-js/index.html. gotoLocation picks a spine item and navigates to it. onScriptMessage
 * and onScriptError track the page start and end: they begin and end a snapshot and report
 * single-page pagination for the item in currentSpineItem, which all three methods share.
 */
package com.ixrovel.android.reader.activities;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.common.collect.ImmutableMap;
import com.hw.cookie.common.util.ContextHelper;
import com.hw.cookie.ebookreader.engine.readium.ReadiumBookReader;
import com.ixrovel.android.library.activities.MnoActivity;
import com.ixrovel.android.reader.presenters.webview.readium.ReadiumJsApi;
import com.ixrovel.android.reader.presenters.webview.readium.ReadiumStorageManager;
import com.ixrovel.android.reader.presenters.webview.xpub.HeadInjectingPresenter;
import com.ixrovel.android.reader.presenters.webview.xpub.JsBridge;
import com.ixrovel.android.reader.presenters.webview.xpub.ReadiumPagePresenter;
import com.ixrovel.android.reader.views.EpubWebView;
import com.ixrovel.android.reader.views.Pagination;
import com.ixrovel.android.reader.views.readium.ReadiumReaderView;
import com.ixrovel.android.reader.views.readium.SnapshotCounter;
import com.ixrovel.android.reader.views.readium.StorageJsInterface;
import com.ixrovel.android.reader.views.xpub.ShareCallbacks;
import com.ixrovel.android.reader.views.xpub.UxCallbacks;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.util.CrashReports;
import com.trello.rxlifecycle2.android.RxLifecycleAndroid;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;

import org.json.JSONObject;
import org.readium.sdk.android.SpineItem;
import org.readium.sdk.android.launcher.model.OpenPageRequest;
import org.readium.sdk.android.launcher.model.Page;
import org.readium.sdk.android.launcher.model.PaginationInfo;
import org.readium.sdk.android.launcher.model.ViewerSettings;

import logging.core.Logger;
import org.apache.commons.lang.StringUtils;

public class XPubWebViewFragment extends Epub3WebViewFragment<ReadiumPagePresenter> {
    /**
     * Created in setupWebView to run scripts in the web view; init later adds its storage manager.
     */
    private JsBridge xpubJsApi;
    /**
     * Set by gotoLocation and onScriptMessage, and read by onScriptError to build pagination.
     */
    private SpineItem currentSpineItem;
    /**
     * Created in init, so the script callbacks that use it must not run before init.
     */
    private SnapshotCounter snapshotCounter;
    /**
     * False until the first gotoLocation that navigates through the script bridge; after that,
     * requests with a non-empty d go straight to the loopback URL.
     */
    private boolean firstPageLoaded;
    private StorageJsInterface recordingsView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.epub3_webview, container, false);
        this.webView = (EpubWebView) view.findViewById(R.id.webview_widget);
        if (this.webView == null) {
            CrashReports.report(new Exception("WebView not found in view!"), Collections.emptyMap());
        }
        // The true argument also clears cached disk files, so content is fetched afresh on each
        // creation.
        this.webView.clearCache(true);
        // SnapshotCounter in init takes this view, so onCreateView must run before init.
        this.screenshotView = (ImageView) view.findViewById(R.id.screenshot_used_to_avoid_pagination_visual_flicker);
        setupWebView();
        if (savedInstanceState != null) {
            this.webView.restoreState(savedInstanceState);
        }
        return view;
    }

    @Override
    protected final void setupWebView() {
        super.setupWebView();
        final EpubWebView epubWebView = this.webView;
        // The bridge runs scripts through the web view's load method.
        this.xpubJsApi = new JsBridge(epubWebView::load);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.recordingsView != null) {
            this.recordingsView.recordingManager.release();
        }
    }

    @Override
    public synchronized void init(Context context, ReadiumReaderView readerCallbacks, ReadiumPagePresenter presenter, ReadiumBookReader bookReader, Pagination pagination) {
        if (!this.initialized) {
            Log.w(XPubWebViewFragment.class.getSimpleName(), XPubWebViewFragment.class.getSimpleName() + "-init");
            this.presenter = presenter;
            this.readerSettings = bookReader;
            this.snapshotCounter = new SnapshotCounter(presenter, this.screenshotView);
            presenter.setPageView(this.pageView);
            presenter.setPagination(pagination);
            presenter.setWebViewFragment(this);
            // onScriptError reads the book's stored local storage through this manager.
            this.xpubJsApi.storageManager = new ReadiumStorageManager(presenter.bookInfos, presenter.getStoredFileService());
            readerCallbacks.webView = this.webView;
            // Unlike the Readium fragment, no script API is passed; the head-injecting presenter
            // is used instead.
            this.readiumConfig = new org.readium.sdk.android.launcher.a.b_2(context, bookReader.bookPackage, true, new HeadInjectingPresenter(true), null, presenter.bookInfos, presenter.getStoredFileService());
            if (isPreNougat()) {
                // The post-increment gives the next server created the next port.
                this.server = new org.readium.sdk.android.launcher.b.g("127.0.0.1", port++, this.readiumConfig);
            }
            // Starts the local server off the main thread, then loads the xpub page
            Observable.defer(() -> {
                if (this.server != null) {
                    // From Nougat on, server stays null and the block only emits.
                    this.server.a();
                }
                return Observable.just(true);
            })
                    .compose(RxLifecycleAndroid.bindFragment(this.lifecycleSubject)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new XPubWebViewRefreshConsumer(this));
            this.webView.setActivity(getActivity());
            this.webView.setPresenter(presenter.getHighlightPresenter());
            this.webView.setOnLongClickListener(XPubLongClickListener.LONG_CLICK_LISTENER);
            this.initialized = true;
        }
    }

    final void loadXPubPage() throws Exception {
        // Needs presenter, which is set in init, so this must only run after init.
        // The page's storage and recordings report back through the reader script API of this web view.
        final EpubWebView epubWebView = this.webView;
        ReadiumJsApi storageApi = new ReadiumJsApi(epubWebView::load, epubWebView.getSettings()::setTextZoom, this.presenter.getReaderController());
        this.recordingsView = new StorageJsInterface((MnoActivity) getActivity(), storageApi, this.presenter.bookInfos, this.presenter.getLibrary().getBookInfosLookup(), this.presenter.getStoredFileService());
        // These are added before the load below because a web view exposes newly added objects
        // only to pages loaded afterwards.
        this.webView.addJavascriptInterface(this.recordingsView, "recordingsCallbacks");
        this.webView.addJavascriptInterface(new ShareCallbacks(getContext()), "shareCallbacks");
        this.webView.addJavascriptInterface(new UxCallbacks(this.presenter), "uxCallbacks");
        // Resolves against the base URL; onScriptError recognises this page by the same path.
        Uri uri = Uri.parse(getBaseUrl()).buildUpon().appendEncodedPath("xpub-js/index.html").build();
        if (this.webView != null) {
            this.webView.load(uri.toString());
        }
    }

    /**
     * Always returns true.
     */
    static final boolean isLongClickEnabled() {
        return true;
    }

    @Override
    public void previewPageRight() {
    }

    @Override
    public void previewPageLeft() {
    }

    @Override
    public void gotoLocation(OpenPageRequest openPageRequest) {
        ReadiumBookReader readerEngine = this.presenter.getBookReader();
        if (openPageRequest != null) {
            // A null request keeps the current item; a failed lookup leaves null and falls back
            // below.
            this.currentSpineItem = readerEngine.findSpineItem(openPageRequest.a);
        }
        if (this.currentSpineItem == null) {
            // The fallback is the package's first spine item, or null when there is no package or
            // its spine is empty.
            this.currentSpineItem = (readerEngine.bookPackage != null && !readerEngine.bookPackage.getSpineItems().isEmpty()) ? readerEngine.bookPackage.getSpineItems().get(0) : null;
        }
        if (this.currentSpineItem == null) {
            // With nothing to load, the request and book are reported with their descriptions and
            // the method returns without navigating.
            CrashReports.report(new Exception("No spine item to load"), ImmutableMap.<String, String>builder().put("openPageRequest", ContextHelper.describe(openPageRequest)).put("bookInfos", ContextHelper.describe(this.presenter.bookInfos)).build());
            return;
        }
        Uri uri = Uri.parse(getBaseUrl()).buildUpon().appendEncodedPath(this.currentSpineItem.getHref()).build();
        if (this.firstPageLoaded && openPageRequest != null && StringUtils.isNotEmpty(openPageRequest.d)) {
            Logger.debug("firstPageLoaded");
            if (this.webView != null) {
                Logger.debug("webview not null, loading: " + openPageRequest);
                this.webView.load("http://127.0.0.1/" + openPageRequest.d);
                return;
            }
        } else {
            Logger.debug("gotoLocation");
            if (this.xpubJsApi != null) {
                Logger.debug("gotoLocation, xpubJSApi not null");
                // location.replace swaps the current history entry instead of adding one; for an
                // href of OEBPS/ch1.xhtml, the page is sent to the base URL plus OEBPS/ch1.xhtml.
                this.xpubJsApi.loadJS("window.location.replace(\"" + uri.toString() + "\")");
            }
            // Set even when the bridge is null, so later requests with d take the direct path.
            this.firstPageLoaded = true;
        }
    }

    @Override
    public void loadOpenPageRequest(OpenPageRequest openPageRequest) {
        gotoLocation(openPageRequest);
    }

    @Override
    protected final void onScriptMessage(String message) {
        String path = Uri.parse(message).getPath();
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        // An unknown href leaves null here, and onScriptError then skips pagination.
        this.currentSpineItem = this.presenter.getBookReader().findSpineItemByHref(path);
        this.presenter.dropBitmapFromPageModel();
        // Paired with the end call in onScriptError for the same page.
        this.snapshotCounter.begin("onPageStarted", true, SnapshotCounter.EventTriggered.NONE);
    }

    @Override
    protected final void onScriptError(String message) {
        // An error naming the shell page pushes the stored local storage into xpub and posts a
        // reload; it returns before the snapshot end and pagination, which belong to content
        // pages.
        if (StringUtils.contains(message, "xpub-js/index.html")) {
            this.xpubJsApi.loadJS("xpub.loadLocalStorage(\"" + this.xpubJsApi.storageManager.readLocalStorage() + "\")");
            ReadiumPagePresenter readiumPresenter = this.presenter;
            readiumPresenter.post(new ReadiumPagePresenter.ReloadRunnable(readiumPresenter));
            return;
        }
        this.snapshotCounter.end("onPageFinished", true, SnapshotCounter.EventTriggered.NONE);
        org.readium.sdk.android.Package readiumPackage = this.presenter.getBookReader().bookPackage;
        if (readiumPackage != null && this.currentSpineItem != null) {
            int numberOfSpineItems = readiumPackage.getSpineItems().size();
            int spineItemIndex = readiumPackage.getSpineItems().indexOf(this.currentSpineItem);
            // Each spine item counts as one page: for the third of five items the total is 5, and
            // the open Page carries index 2 with the item's idref.
            PaginationInfo visibleContentRange = new PaginationInfo(new JSONObject(), "ltr", true, numberOfSpineItems);
            visibleContentRange.addOpenPage(new Page(0, 1, this.currentSpineItem.getIdRef(), spineItemIndex, spineItemIndex));
            this.presenter.onPaginationChanged(visibleContentRange);
        }
    }

    @Override
    public void updateSettings(ViewerSettings readiumSettings) {
        if (this.webView != null && this.webView.getSettings() != null) {
            // Only the text zoom is taken from the settings; a missing web view or missing
            // settings skips it.
            this.webView.getSettings().setTextZoom(readiumSettings.c);
        }
    }
}
