/*
 * Runs the Readium reader in the shared EPUB3 web-view fragment. setupWebView registers the script
 * bridge objects under fixed names, and init, which runs once, wires them to the presenter, the
 * reader view and one shared SnapshotCounter. init also builds the ReadiumJsApi and the content
 * configuration, and on pre-Nougat devices creates a loopback server. After the server is started
 * off the main thread, reader.html is loaded on the main thread. Settings and navigation calls are
 * forwarded to the ReadiumJsApi, which exists only after init.
 */
package com.ixrovel.android.reader.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.hw.cookie.ebookreader.engine.readium.ReadiumBookReader;
import com.hw.cookie.ebookreader.engine.readium.ReadiumGestureConfig;
import com.ixrovel.android.library.activities.MnoActivity;
import com.ixrovel.android.reader.presenters.webview.readium.ReadiumAnnotationPresenter;
import com.ixrovel.android.reader.presenters.webview.readium.ReadiumHighlightPresenter;
import com.ixrovel.android.reader.presenters.webview.readium.ReadiumInjectionPresenter;
import com.ixrovel.android.reader.presenters.webview.readium.ReadiumJsApi;
import com.ixrovel.android.reader.presenters.webview.readium.ReadiumThemePresenter;
import com.ixrovel.android.reader.presenters.webview.readium.SelectionPresenter;
import com.ixrovel.android.reader.views.EpubWebView;
import com.ixrovel.android.reader.views.Pagination;
import com.ixrovel.android.reader.views.readium.GestureCallbacks;
import com.ixrovel.android.reader.views.readium.LauncherUiCallbacks;
import com.ixrovel.android.reader.views.readium.MediaOverlayCallbacks;
import com.ixrovel.android.reader.views.readium.ReadiumReaderView;
import com.ixrovel.android.reader.views.readium.StorageJsInterface;
import com.ixrovel.android.reader.views.readium.ReadiumSelectionBridge;
import com.ixrovel.android.reader.views.readium.SnapshotCounter;
import com.ixrovel.android.reader.views.readium.TtsCallbacks;
import com.trello.rxlifecycle2.android.RxLifecycleAndroid;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.readium.sdk.android.launcher.model.OpenPageRequest;
import org.readium.sdk.android.launcher.model.ViewerSettings;

public class ReadiumWebViewFragment extends Epub3WebViewFragment<SelectionPresenter> {
    /**
     * Created in init, so it is null before then; updateSettings checks for that, while the
     * navigation methods expect init to have run.
     */
    private ReadiumJsApi readiumPresenter;
    private LauncherUiCallbacks launcherCallbacks;
    private GestureCallbacks gestureCallbacks;
    private TtsCallbacks ttsCallbacks;
    private ReadiumSelectionBridge selectionCallbacks;
    /**
     * Created in init, so onPause releases its recording manager only once it exists.
     */
    private StorageJsInterface recordingsCallbacks;

    @Override
    @SuppressLint("AddJavascriptInterface")
    protected final void setupWebView() {
        super.setupWebView();
        // The bridge objects are created here without a presenter, and init fills in their fields,
        // so setupWebView must run before init or init fails on null callbacks.
        this.launcherCallbacks = new LauncherUiCallbacks(this, this.webView);
        // Each name is the global object that the page's scripts call, so renaming one breaks
        // those calls.
        this.webView.addJavascriptInterface(this.launcherCallbacks, "LauncherUI");
        this.gestureCallbacks = new GestureCallbacks();
        this.webView.addJavascriptInterface(this.gestureCallbacks, "gestureCallbacks");
        this.ttsCallbacks = new TtsCallbacks();
        this.webView.addJavascriptInterface(this.ttsCallbacks, "ttsCallbacks");
        this.selectionCallbacks = new ReadiumSelectionBridge();
        this.webView.addJavascriptInterface(this.selectionCallbacks, "selectionCallbacks");
        this.webView.addJavascriptInterface(new MediaOverlayCallbacks(), "mediaOverlayCallbacks");
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.recordingsCallbacks != null) {
            this.recordingsCallbacks.recordingManager.release();
        }
    }

    @Override
    public void updateSettings(ViewerSettings readiumSettings) {
        if (this.readiumPresenter != null) {
            this.readiumPresenter.updateSettings(readiumSettings);
        }
    }

    @Override
    public synchronized void init(Context context, ReadiumReaderView readerCallbacks, SelectionPresenter presenter, ReadiumBookReader bookReader, Pagination pagination) {
        // Together with synchronized, this flag makes repeated or concurrent calls no-ops once
        // setup has finished.
        if (!this.initialized) {
            Log.w(ReadiumWebViewFragment.class.getSimpleName(), ReadiumWebViewFragment.class.getSimpleName() + "-init");
            this.presenter = presenter;
            this.readerSettings = bookReader;
            // A single counter is shared by the script API and the launcher callbacks, so both
            // update the same snapshot state around page changes.
            SnapshotCounter snapshotCounter = new SnapshotCounter(presenter, this.screenshotView);
            final EpubWebView epubWebView = this.webView;
            // The API receives the web view's load method to run scripts and its text-zoom setter
            // to apply zoom settings.
            this.readiumPresenter = new ReadiumJsApi(epubWebView::load, this.webView.getSettings()::setTextZoom, readerCallbacks);
            this.readiumPresenter.snapshotCounter = snapshotCounter;
            presenter.setPageView(this.pageView);
            presenter.setPagination(pagination);
            presenter.setWebViewFragment(this);
            readerCallbacks.webView = this.webView;
            this.launcherCallbacks.snapshotCounter = snapshotCounter;
            this.launcherCallbacks.presenter = presenter;
            // Registered here rather than in setupWebView because it needs the presenter's book
            // data and services; the host activity must be an MnoActivity, or the cast throws.
            this.recordingsCallbacks = new StorageJsInterface((MnoActivity) getActivity(), this.readiumPresenter, presenter.bookInfos, presenter.getLibrary().getBookInfosLookup(), presenter.getStoredFileService());
            this.webView.addJavascriptInterface(this.recordingsCallbacks, "recordingsCallbacks");
            ReadiumGestureConfig config = readerCallbacks.gestureConfig;
            this.gestureCallbacks.presenter = presenter;
            this.gestureCallbacks.readerCallbacks = readerCallbacks;
            this.gestureCallbacks.gestureConfig = config;
            this.selectionCallbacks.readerView = readerCallbacks;
            this.selectionCallbacks.selectionPresenter = presenter;
            // These casts require the presenter to hand back the Readium-specific presenters.
            this.selectionCallbacks.boxesPresenter = (ReadiumAnnotationPresenter) presenter.getBoxesPresenter();
            this.selectionCallbacks.highlightPresenter = (ReadiumHighlightPresenter) presenter.getHighlightPresenter();
            this.selectionCallbacks.themePresenter = (ReadiumThemePresenter) presenter.getThemePresenter();
            this.ttsCallbacks.presenter = presenter;
            this.ttsCallbacks.readerCallbacks = readerCallbacks;
            ReadiumInjectionPresenter injectionPresenter = new ReadiumInjectionPresenter(true);
            org.readium.sdk.android.launcher.b.c_2 readiumJsApi = new org.readium.sdk.android.launcher.b.c_2(this.readiumPresenter);
            this.readiumConfig = new org.readium.sdk.android.launcher.a.b_2(context, bookReader.bookPackage, true, injectionPresenter, readiumJsApi, presenter.bookInfos, presenter.getStoredFileService());
            bookReader.jsApi = this.readiumPresenter;
            presenter.attachReadiumJsApi(this.readiumPresenter);
            if (isPreNougat()) {
                // The post-increment gives the next server created the next port.
                this.server = new org.readium.sdk.android.launcher.b.g("127.0.0.1", port++, this.readiumConfig);
            }
            // Starts the local server off the main thread, then loads the reader page
            Observable.defer(() -> {
                // From Nougat on, server stays null, so the deferred block only emits and the page
                // loads at once.
                if (this.server != null) {
                    this.server.a();
                }
                // The single emission reaches ReadiumPageLoader on the main thread; because the
                // chain is bound to the fragment lifecycle, it ends if the fragment reaches its
                // end event first.
                return Observable.just(true);
            })
                    .compose(RxLifecycleAndroid.bindFragment(this.lifecycleSubject)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ReadiumPageLoader(this));
            this.webView.setActivity(getActivity());
            this.webView.setPresenter(presenter.getHighlightPresenter());
            this.webView.setOnLongClickListener(LongClickBlocker.INSTANCE);
            // Set last, so an exception earlier leaves initialized false, and the next call runs
            // the whole setup again.
            this.initialized = true;
        }
    }

    final void loadReaderPage() throws Exception {
        Uri uri = Uri.parse(getBaseUrl()).buildUpon().appendEncodedPath("readium-shared-js/ixrovel/reader.html").appendQueryParameter("platform", "Android").appendQueryParameter("build", "release").build();
        // This runs asynchronously after init, so the web view may already be gone.
        if (this.webView != null) {
            this.webView.load(uri.toString());
        }
    }

    /**
     * Always true, so LongClickBlocker consumes every long click.
     */
    static final boolean isLongClickEnabled() {
        return true;
    }

    @Override
    public void previewPageRight() {
        // Needs the ReadiumJsApi from init.
        this.readiumPresenter.previewPageRight();
    }

    @Override
    public void previewPageLeft() {
        this.readiumPresenter.previewPageLeft();
    }

    @Override
    public void gotoLocation(OpenPageRequest openPageRequest) {
        this.readiumPresenter.openPage(openPageRequest);
    }

    @Override
    public void loadOpenPageRequest(OpenPageRequest openPageRequest) {
        gotoLocation(openPageRequest);
    }
}
