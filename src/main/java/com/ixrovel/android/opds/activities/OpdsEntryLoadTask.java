/*
 * Fetches one OPDS entry document off the main thread and hands the parsed entry to a subclass on
 * the main thread. loadEntry wraps fetchEntry in a deferred Observable, so the download starts on
 * the IO scheduler only at subscription. The result then goes either to onEntryLoaded, together
 * with the activity passed in, or to onLoadError. A missing document becomes a
 * FileNotFoundException naming the URL. Subclasses must implement onEntryLoaded and may override
 * fetchEntry or onLoadError.
 */
package com.ixrovel.android.opds.activities;

import android.util.Log;

import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.android.library.activities.MnoActivity;
import com.ixrovel.android.library.services.BaseImportTask;
import com.ixrovel.android.opds.utils.OpdsDownloader;
import com.ixrovel.opds.model.OpdsEntry;
import com.ixrovel.opds.model.OpdsFeedParser;
import com.ixrovel.util.BookInfosObservables;

import org.w3c.dom.Document;

import java.io.FileNotFoundException;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public abstract class OpdsEntryLoadTask<T extends MnoActivity> extends BaseImportTask {
    private final String entryUrl;

    public OpdsEntryLoadTask(String url) {
        this.entryUrl = url;
    }

    public final void loadEntry(T activity) {
        // fromNullable lets a missing document give no value instead of a null emission, so
        // onEntryLoaded never receives null: no entry ends in onLoadError.
        Observable.defer(() -> {
            return BookInfosObservables.fromNullable(fetchEntry());
        }).switchIfEmpty(Observable.error(new FileNotFoundException("No OPDS entry at " + entryUrl))).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(opdsEntry -> onEntryLoaded(opdsEntry, activity), this::onLoadError);
    }

    protected void onLoadError(Throwable error) {
        Log.e("LoadOpdsEntryAsyncTask", "onError: " + error.getMessage(), error);
    }

    protected OpdsEntry fetchEntry() {
        Document document = new OpdsDownloader(BookariApplication.getInstance()).fetchResponse(this.entryUrl).document;
        if (document == null) {
            return null;
        }
        // The document's first child is treated as the entry root; a null document returns null
        // above, which loadEntry turns into an error.
        return OpdsFeedParser.entryParser.parse(document.getFirstChild());
    }

    protected abstract void onEntryLoaded(OpdsEntry opdsEntry, T activity);
}
