/*
 * Fulfillment task for an existing request with drm mode switched off, unlike the file-based task.
 */
package com.ixrovel.android.explorer;

import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.android.library.services.BookRequest;

public final class HttpFulfillmentTask extends DrmFulfillmentTask {
    public HttpFulfillmentTask(BookariApplication application, BookRequest bookRequest) {
        super(application, bookRequest, false);
    }
}
