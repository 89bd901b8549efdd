/*
 * Downloads a collection of items one after another on the IO scheduler into one fixed folder,
 * naming each file after the last segment of its URL. Only failed items come out of the stream,
 * and each one is shown as a toast on the main thread.
 */
package com.ixrovel.android.library.services.download;

import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

import com.hw.cookie.common.download.DownloadItem;
import com.ixrovel.android.library.services.BaseImportTask;
import com.ixrovel.assimil.de.en_uk.german.R;
import com.ixrovel.util.network.DownloadResult;
import com.ixrovel.util.network.MnoHttpClient;

import java.io.File;
import java.util.Collection;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import logging.core.Logger;

/**
 * Downloads files (e.g. the reader's font pack) into a folder, in the background; a failed one is
 * told in a toast.
 */
public final class DownloadTask extends BaseImportTask {
    private final String folder;

    public DownloadTask(String folder) {
        this.folder = folder;
    }

    /** Downloads each item into the folder, under the last part of its address. */
    public void start(Context context, Collection<? extends DownloadItem> items) {
        // The filter keeps only the failed items. Once the task is cancelled, the remaining items
        // are skipped without a toast. A thrown exception is logged and ends the stream, so later
        // items are not tried.
        Observable.fromIterable(items)
                .filter(item -> !cancelled.get() && !download(item))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(item -> Toast.makeText(context, context.getString(R.string.downloading_error) + " " + item.getTitle(),
                        Toast.LENGTH_LONG).show(), error -> Logger.error("Download failed", error));
    }

    /** @return whether the item's file was downloaded */
    private boolean download(DownloadItem item) {
        String name = Uri.parse(item.getUrl()).getLastPathSegment();
        if (name == null) {
            return false;
        }
        // Creates the folder and any parents first; the result is not checked, so an existing
        // folder is fine.
        new File(folder).mkdirs();
        MnoHttpClient.RequestBuilder request = MnoHttpClient.getInstance().newRequest(item.getUrl());
        request.targetPath = new File(folder, name).getAbsolutePath();
        DownloadResult result = request.download();
        return result.successful;
    }
}
