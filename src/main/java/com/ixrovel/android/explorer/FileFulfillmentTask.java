package com.ixrovel.android.explorer;

import android.net.Uri;

import com.ixrovel.android.explorer.model.ExplorerDocumentEntry;
import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.android.library.services.BookRequest;
import com.ixrovel.android.library.util.ActivityWrapper;
import com.ixrovel.android.utils.DialogUtils;
import com.ixrovel.bookari.Mimetypes;

final class FileFulfillmentTask extends DrmFulfillmentTask {
    private final ExplorerDocumentEntry fileEntry;

    FileFulfillmentTask(BookariApplication application, ExplorerDocumentEntry fileEntry) {
        super(application, BookRequest.create(Uri.fromFile(fileEntry.file).toString(),
                Mimetypes.fromFilename(fileEntry.getName()).mimetype), true);
        this.fileEntry = fileEntry;
    }

    @Override
    protected final void dismissProgressDialog(ActivityWrapper activityWrapper) {
        DialogUtils.dismiss(activityWrapper, downloadDialog);
        DialogUtils.dismiss(activityWrapper, addDialog);
    }
}
