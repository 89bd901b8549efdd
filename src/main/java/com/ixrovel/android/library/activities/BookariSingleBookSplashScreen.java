/*
 * Gets the course book away from the main thread and opens it in the reader once the splash screen
 * is done. gotoNext defers the lookup until subscription, so it runs on an io thread. The result
 * comes back on the main thread. Both outcomes go through OpenBookRunnable: the book on success,
 * null on any error. createBookInfosObservable turns the LocalBookManager state into a one-item
 * stream, or into an error when no book came out.
 */
package com.ixrovel.android.library.activities;

import com.hw.cookie.ebookreader.model.BookInfos;
import com.ixrovel.android.LocalBookManager;
import com.ixrovel.android.library.BookariApplication;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Callable;

/**
 * Splash screen of the single-book app: after the EULA, opens the course book in the reader.
 */
public class BookariSingleBookSplashScreen extends SplashScreenActivity {

    @Override
    public final String getPageName() {
        return "BookariSingleBookSplashScreen";
    }

    /**
     * Installs the course book from the assets when needed (off the main thread), then opens it;
     * a book that can't be had shows an error and closes the screen.
     */
    @Override
    @SuppressWarnings("unchecked")
    public final void gotoNext() {
        // defer runs the callable only at subscription, and subscribeOn makes that happen on an io
        // thread, so the install and import stay off the main thread.
        Observable.defer((Callable<ObservableSource<BookInfos>>) new GetBookInfosCallable(this))
                .compose(this.<BookInfos>bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(book -> new OpenBookRunnable(this, book).run(),
                        error -> new OpenBookRunnable(this, null).run());
    }

    /**
     * @return the course book, installed from the assets and imported when needed; an error when
     * it can't be had
     */
    static Observable<BookInfos> createBookInfosObservable() {
        LocalBookManager manager = LocalBookManager.getInstance(BookariApplication.getInstance());
        manager.openSingleBook();
        BookInfos book = manager.bookInfos;
        // openSingleBook is expected to fill the manager's bookInfos field, and null is the only
        // failure signal read here; it becomes an IllegalStateException so the subscriber's error
        // branch runs.
        return book != null ? Observable.just(book) : Observable.error(new IllegalStateException("The course book can't be opened"));
    }
}
