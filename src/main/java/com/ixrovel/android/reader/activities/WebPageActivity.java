/*
 * Shows a book's web page. start puts the book id and an internal-web-client flag into the
 * launching intent, and onCreate builds a WebPagePresenter for that id. loadWebPage runs
 * WebPageBookCheck on an IO thread and passes its boolean to WebPageResultHandler on the main
 * thread, which displays the page and sets the title, or finishes. finish releases the presenter
 * and destroys the web view.
 */
package com.ixrovel.android.reader.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;

import com.hw.cookie.ebookreader.model.BookInfos;
import com.ixrovel.android.library.activities.WebViewActivity;
import com.ixrovel.android.reader.presenters.webview.webpage.WebPagePresenter;
import com.ixrovel.android.reader.views.webpage.WebPageView;
import com.trello.rxlifecycle2.android.RxLifecycleAndroid;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class WebPageActivity extends WebViewActivity implements WebPageView {
    /**
     * Package-private so WebPageBookCheck and WebPageResultHandler can reach it.
     */
    WebPagePresenter presenter;

    @Override
    public final String getPageName() {
        return "WebPageActivity";
    }

    public static void start(Context context, BookInfos bookInfos) {
        Intent intent = new Intent(context, WebPageActivity.class);
        intent.putExtra("BOOK_ID", bookInfos.id);
        intent.putExtra("INTERNAL_WEBCLIENT", true);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives id 0, which is passed to the presenter unchanged.
        int bookId = getIntent().getIntExtra("BOOK_ID", 0);
        this.presenter = new WebPagePresenter(application, this, bookId);
        loadWebPage();
    }

    private void loadWebPage() {
        // The chain is bound to the activity lifecycle, so a result arriving after the bound end
        // event is not delivered.
        Observable.defer(new WebPageBookCheck(this)).compose(RxLifecycleAndroid.bindActivity(lifecycleSubject)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new WebPageResultHandler(this));
    }

    @Override
    public void onResume() {
        super.onResume();
        updateTitle();
        if (this.webView != null) {
            this.webView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.webView != null) {
            this.webView.onPause();
        }
    }

    void updateTitle() {
        ActionBar actionBar = getSupportActionBar();
        // The book is null until it loads, so an early onResume skips the title;
        // WebPageResultHandler sets it after loading.
        if (actionBar != null && this.presenter.book != null) {
            actionBar.setTitle(this.presenter.book.getTitle());
        }
    }

    @Override
    public void displayPage(String url) {
        this.webView.loadUrl(url);
    }

    @Override
    public void displayWebPage() {
        // Redoes the whole book load and display through loadWebPage.
        loadWebPage();
    }

    public void closeWebPage() {
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // finish can be reached from the result handler or from the user, so each resource is
        // checked for null before release.
        if (this.presenter != null) {
            this.presenter.release();
        }
        if (this.webView != null) {
            this.webView.destroy();
            // Nulled so that later onResume or onPause calls skip the destroyed view.
            this.webView = null;
        }
    }
}
