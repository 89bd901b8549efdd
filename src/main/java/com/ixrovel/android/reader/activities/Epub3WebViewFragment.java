/*
 * Hosts the EPUB 3 web view: it inflates the layout, sets the web view up for script-driven pages,
 * publishes each fragment lifecycle step on a subject, and turns script alerts into footnote
 * dialogs. Subclasses are wired through init and the abstract navigation methods, while
 * preferences and the page view come in through setters. getBaseUrl derives the resources' base
 * from the static port when a server exists, and a bare loopback URL otherwise. The pending flag
 * keeps a single footnote dialog open until resetPendingFlag clears it.
 */
package com.ixrovel.android.reader.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.hw.cookie.ebookreader.engine.readium.ReadiumBookReader;
import com.ixrovel.android.prefs.ReaderPreferenceManager;
import com.ixrovel.android.reader.presenters.webview.epub3.Epub3Presenter;
import com.ixrovel.android.reader.views.EpubWebView;
import com.ixrovel.android.reader.views.PageView;
import com.ixrovel.android.reader.views.Pagination;
import com.ixrovel.android.reader.views.readium.ReadiumReaderView;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.subjects.BehaviorSubject;

import org.readium.sdk.android.launcher.model.OpenPageRequest;
import org.readium.sdk.android.launcher.model.ViewerSettings;

/**
 * The web view a book is read in (EPUB 3): the book's resources are served to it from the book
 * (by the local server before Android 7, else by {@link Epub3WebViewClient}), pages are opened
 * through the reader script, and footnotes the page sends (as an alert of a JSON object) are shown
 * in a dialog. Each family of reader scripts has its subclass.
 *
 * @param <P> the presenter of the reading session
 */
public abstract class Epub3WebViewFragment<P extends Epub3Presenter> extends Fragment {

    /** Port of the next local server (before Android 7). */
    protected static int port = 8088;

    protected EpubWebView webView;
    protected ImageView screenshotView;
    protected PageView pageView;
    protected P presenter;
    /** The engine whose settings the web view shows. */
    protected ReadiumBookReader readerSettings;
    protected ReaderPreferenceManager preferences;
    /**
     * Volatile, so a write made on one thread is seen on another.
     */
    protected volatile boolean initialized;
    protected org.readium.sdk.android.launcher.a.b_2 readiumConfig;
    protected org.readium.sdk.android.launcher.b.g server;
    /**
     * Filled by getBaseUrl on its first call while a server exists; after that it is never
     * recomputed.
     */
    private String serverUrl;
    /**
     * A BehaviorSubject replays the latest event to a new subscriber, so one that attaches late
     * still learns the current lifecycle step.
     */
    protected final BehaviorSubject<FragmentEvent> lifecycleSubject = BehaviorSubject.create();
    /** A footnote dialog is shown. */
    private boolean pending;

    /** Before Android 7 the web view can't be given the resources directly: a local server serves them. */
    public static boolean isPreNougat() {
        // True below API 24 (Android 7.0).
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.N;
    }

    /** Wires the fragment to the session and loads the reader page. */
    public abstract void init(Context context, ReadiumReaderView readerView, P presenter, ReadiumBookReader bookReader,
                              Pagination pagination);

    public abstract void updateSettings(ViewerSettings settings);

    public abstract void previewPageRight();

    public abstract void previewPageLeft();

    public abstract void gotoLocation(OpenPageRequest openPageRequest);

    public abstract void loadOpenPageRequest(OpenPageRequest openPageRequest);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Emitted after super, once the fragment's own creation has run; start and resume follow
        // the same order.
        lifecycleSubject.onNext(FragmentEvent.CREATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.epub3_webview, container, false);
        this.webView = (EpubWebView) view.findViewById(R.id.webview_widget);
        this.screenshotView = (ImageView) view.findViewById(R.id.screenshot_used_to_avoid_pagination_visual_flicker);
        // The web view is configured before its state is restored, so the restored page loads with
        // scripts and both clients already in place.
        setupWebView();
        if (savedInstanceState != null) {
            // Brings back the history that onSaveInstanceState stored.
            this.webView.restoreState(savedInstanceState);
        }
        return view;
    }

    /** Scripts and storage on, the book's requests routed, footnotes shown. */
    @SuppressLint("SetJavaScriptEnabled")
    protected void setupWebView() {
        WebSettings settings = webView.getSettings();
        // Pages are driven by script, so JavaScript and DOM storage are on; file access stays off
        // and resources arrive through the web view client or the local server.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(false);
        webView.setWebViewClient(new Epub3WebViewClient(this));
        webView.setWebChromeClient(new FootnoteChromeClient());
    }

    @Override
    public void onStart() {
        super.onStart();
        lifecycleSubject.onNext(FragmentEvent.START);
    }

    @Override
    public void onResume() {
        super.onResume();
        lifecycleSubject.onNext(FragmentEvent.RESUME);
    }

    @Override
    public void onPause() {
        // Emitted before super, so subscribers react before the fragment's own pause runs; stop,
        // destroy view and destroy keep the same order.
        lifecycleSubject.onNext(FragmentEvent.PAUSE);
        super.onPause();
    }

    @Override
    public void onStop() {
        lifecycleSubject.onNext(FragmentEvent.STOP);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        lifecycleSubject.onNext(FragmentEvent.DESTROY_VIEW);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        lifecycleSubject.onNext(FragmentEvent.DESTROY);
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // webView is null until onCreateView has run, and then only the fragment's own state is
        // saved.
        if (webView != null) {
            webView.saveState(outState);
        }
    }

    public final void setReaderPreferences(ReaderPreferenceManager preferences) {
        this.preferences = preferences;
    }

    public final void setPageView(PageView pageView) {
        this.pageView = pageView;
    }

    /** The reader script lays out one column per page, two in a landscape spread. */
    public final void updateColumnCount() {
        // getResources needs an attached fragment, hence the isAdded check; without settings there
        // is nothing to update.
        if (readerSettings != null && isAdded()) {
            boolean landscape = getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE;
            // Landscape gives 2 columns; portrait or any other orientation gives 1.
            readerSettings.setColumnCount(landscape ? 2 : 1);
        }
    }

    /** The URL the book's resources are served under. */
    public final String getBaseUrl() {
        if (server != null && serverUrl == null) {
            serverUrl = "http://127.0.0.1:" + (port - 1) + "/";
        }
        // Without a server the base is the plain loopback host with no port.
        return server != null ? serverUrl : "http://127.0.0.1/";
    }

    public final org.readium.sdk.android.launcher.a.b_2 getReadiumConfig() {
        return readiumConfig;
    }

    /** A page starts loading in the web view. */
    protected void onScriptMessage(String url) {
    }

    /** A page finished loading in the web view. */
    protected void onScriptError(String url) {
    }

    final void resetPendingFlag() {
        // Clears the one-dialog guard, so the next footnote can show.
        pending = false;
    }

    /** Shows a footnote the page sent, unless one is shown already. */
    final void showFootnote(String json) {
        Footnote footnote = Footnote.parse(json);
        // Parsing always runs first; the footnote is dropped while a dialog is open, when the
        // fragment has no activity, or when it has no content.
        if (pending || getActivity() == null || footnote.content.isEmpty()) {
            return;
        }
        // Set before the dialog shows; the dismiss listener is handed this fragment, and the flag
        // is cleared again through resetPendingFlag.
        pending = true;
        new AlertDialog.Builder(getActivity())
                .setTitle(footnote.title)
                .setMessage(footnote.content)
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(new Epub3DismissListener(this))
                .show();
    }

    /** Footnotes come as alerts of a JSON object. */
    private final class FootnoteChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            showFootnote(message);
            // Confirming releases the page's script, which waits on the alert; returning true
            // keeps WebView from showing its own alert dialog.
            result.confirm();
            return true;
        }
    }
}
