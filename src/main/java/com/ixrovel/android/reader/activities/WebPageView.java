/*
 * Shows the current book as a web page inside a lazily created panel. configurePanel prepares the
 * reader presenter, builds a WebPagePresenter for its book, and wires the toolbar, WebView and
 * progress bar. onPanelOpened then runs loadBook on an io thread through WebPageReadyCallable and
 * hands the result to WebPageReadyConsumer on the main thread. The presenter drives display
 * through displayPage and displayWebPage, and the menu listener switches to article view or
 * toggles night mode. Both the callable and the consumer rely on configurePanel having set
 * webPagePresenter.
 */
package com.ixrovel.android.reader.activities;

import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.ViewStub;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.hw.cookie.ebookreader.model.displayoptions.DisplayView;
import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.android.library.util.ActivityWrapper;
import com.ixrovel.android.library.util.CssPreferenceManager;
import com.ixrovel.android.library.view.SafeStdWebView;
import com.ixrovel.android.library.view.reader.Panel;
import com.ixrovel.android.reader.presenters.ReaderPresenter;
import com.ixrovel.android.reader.presenters.webview.webpage.WebPagePresenter;
import com.ixrovel.android.reader.views.ReaderView;
import com.ixrovel.android.reader.views.LazyPanelView;
import com.ixrovel.android.reader.views.webpage.WebPageDisplay;
import com.ixrovel.android.webbrowser.ProgressWebChromeClient;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.trello.rxlifecycle2.android.RxLifecycleAndroid;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;

public final class WebPageView
        extends LazyPanelView
        implements WebPageDisplay {

    final ReaderView host;

    SafeStdWebView webView;

    WebPagePresenter webPagePresenter;

    /**
     * Read once in configurePanel; nothing in this class updates it afterwards, so it decides
     * whether PageWebViewClient injects the night stylesheet.
     */
    boolean nightMode;

    boolean pageLoaded;

    Toolbar toolbar;

    public WebPageView(ViewStub viewStub, ReaderView readerView) {
        super(viewStub);
        this.host = readerView;
    }

    @Override
    protected final void onPanelOpened() {
        if (!this.pageLoaded) {
            // bindActivity ends the stream with the activity's lifecycle, so the consumer does not
            // touch the views after the activity is gone; observeOn puts the toolbar work on the
            // main thread.
            Observable.defer(new WebPageReadyCallable(this)).compose(RxLifecycleAndroid.bindActivity(this.host.getReaderChrome().getActivity().lifecycle())).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new WebPageReadyConsumer(this));
        }
    }

    @Override
    protected final void configurePanel(Panel slidingDrawer) {
        ReaderPresenter readerPresenter = this.host.getPresenter();
        readerPresenter.prepare();

        CssPreferenceManager.getInstance();
        nightMode = CssPreferenceManager.isNightMode();

        // The presenter is built for the book the reader presenter holds after prepare(), which is
        // why prepare() runs first.
        webPagePresenter = new WebPagePresenter(BookariApplication.getInstance(), this, readerPresenter.bookInfos);
        toolbar = (Toolbar) getPanel().findView(R.id.webpage_toolbar_actionbar);
        webView = (SafeStdWebView) getPanel().findView(R.id.web);
        ProgressBar progressBar = (ProgressBar) getPanel().findView(R.id.progress);

        ActivityWrapper activityWrapper = readerPresenter.getActivityWrapper();
        webView.setWebViewClient(new PageWebViewClient(activityWrapper));
        webView.setWebChromeClient(new ProgressWebChromeClient(progressBar));
    }

    @Override
    public final void displayPage(String url) {
        webView.loadUrl(url);
    }

    @Override
    public final void finish() {
        if (webPagePresenter != null) {
            webPagePresenter.release();
        }
        if (webView != null) {
            webView.destroy();
            // Cleared so PageWebViewClient's null check skips script injection on a destroyed
            // view.
            webView = null;
        }
    }

    @Override
    public final void displayWebPage() {
        showPanel();
    }

    final class WebPageMenuListener implements Toolbar.OnMenuItemClickListener {

        WebPageMenuListener() {
        }

        @Override
        public final boolean onMenuItemClick(MenuItem menuItem) {
            int menuId = menuItem.getItemId();
            boolean returnValue = false;

            if (menuId == R.id.article) {
                // Switching to article view is recorded in the display options and the panel is
                // hidden; returning true marks the click as handled.
                host.getPresenter().getSettings().displayOptions.view = DisplayView.ARTICLE;
                WebPageView.this.hidePanel();
                returnValue = true;
            } else if (menuItem.getItemId() == R.id.night_mode || menuItem.getItemId() == R.id.day_mode) {
                host.getPresenter().getThemePresenter().toggleNightMode();
                host.showConnectionErrorToast();
                returnValue = true;
            }

            return returnValue;
        }
    }

    private final class PageWebViewClient extends ExternalIntentWebClient {

        @Override
        public final void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            // The script creates the stylesheet link only if window._mno_nightStyle is not set, so
            // repeated finish events add it once per document. The relative href resolves against
            // the page's own origin.
            if (nightMode && WebPageView.this.webView != null) {
                WebPageView.this.webView
                        .loadUrl("javascript:(function(){if (!window._mno_nightStyle) {    window._mno_nightStyle = document.createElement('link');    window._mno_nightStyle.rel = 'stylesheet';    window._mno_nightStyle.type = 'text/css';    window._mno_nightStyle.href = '/readium-shared-js/ixrovel/css/night.css';    document.getElementsByTagName('head')[0].appendChild(window._mno_nightStyle);}})()");
            }
        }

        private PageWebViewClient(ActivityWrapper activityWrapper) {
            super(activityWrapper);
        }
    }
}
