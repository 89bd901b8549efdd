/*
 * Fulfillment task for a local document entry. The request URI is a file URI built from the
 * entry's file, the mimetype is inferred from the entry's name, and drm mode is switched on.
 */
package com.ixrovel.android.explorer;

import android.net.Uri;

import com.ixrovel.android.explorer.model.ExplorerDocumentEntry;
import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.android.library.services.BookRequest;
import com.ixrovel.bookari.Mimetypes;

final class FileFulfillmentTask extends DrmFulfillmentTask {
    FileFulfillmentTask(BookariApplication application, ExplorerDocumentEntry fileEntry) {
        super(application, BookRequest.create(Uri.fromFile(fileEntry.file).toString(),
                Mimetypes.fromFilename(fileEntry.getName()).mimetype), true);
    }
}
