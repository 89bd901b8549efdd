package com.ixrovel.android.explorer;

import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.android.library.services.BookRequest;
import com.ixrovel.android.library.util.ActivityWrapper;
import com.ixrovel.android.utils.DialogUtils;

public final class HttpFulfillmentTask extends DrmFulfillmentTask {
    public HttpFulfillmentTask(BookariApplication application, BookRequest bookRequest) {
        super(application, bookRequest, false);
    }

    @Override
    protected final void dismissProgressDialog(ActivityWrapper activityWrapper) {
        DialogUtils.dismiss(activityWrapper, downloadDialog);
        DialogUtils.dismiss(activityWrapper, addDialog);
    }
}
