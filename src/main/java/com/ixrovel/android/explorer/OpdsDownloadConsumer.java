/*
 * Starts a download for each URL it receives, using the extension of the file held in the explorer
 * model for both the download's name argument and its MIME type.
 */
package com.ixrovel.android.explorer;

import com.ixrovel.android.library.activities.MnoActivity;
import com.ixrovel.android.opds.utils.OpdsDownloader;
import com.ixrovel.bookari.Mimetypes;
import com.ixrovel.util.network.MnoHttpClient;
import com.ixrovel.util.network.SSLFactoryMode;

import io.reactivex.functions.Consumer;

import org.apache.commons.io.FilenameUtils;

final class OpdsDownloadConsumer implements Consumer<String> {
    private final ExplorerModelHolder holder;
    private final MnoActivity activity;

    OpdsDownloadConsumer(ExplorerModelHolder holder, MnoActivity activity) {
        this.holder = holder;
        this.activity = activity;
    }

    @Override
    public void accept(String url) {
        MnoHttpClient mnoHttpClient = MnoHttpClient.create(false, false, SSLFactoryMode.DEFAULT);
        OpdsDownloader opdsDownloader = new OpdsDownloader(activity.getApplicationInstance(), mnoHttpClient);
        // Only the extension is kept, so a model file named book.epub gives "epub". The model's
        // file must be set before a URL arrives, or the getName call fails.
        String filename = FilenameUtils.getExtension(holder.model.file.getName());
        opdsDownloader.downloadWithConfirm(OpdsDownloader.buildDownloadFromUrl(
                url, filename, Mimetypes.fromExtension(filename).mimetype), activity, activity.getApplicationInstance());
    }
}
