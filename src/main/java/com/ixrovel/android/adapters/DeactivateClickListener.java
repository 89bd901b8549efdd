/*
 * On tap, builds an Rx chain that deregisters the book's LCP licence. LcpDeregisterCallable does
 * the work on the io scheduler and LcpStatusConsumer shows the outcome on the main thread.
 * ProgressHideConsumer handles a failure by hiding the deactivate button.
 */
package com.ixrovel.android.adapters;

import android.view.View;

import com.ixrovel.android.library.activities.MnoActivity;
import com.ixrovel.drm.lcp.LcpManager;
import com.trello.rxlifecycle2.android.RxLifecycleAndroid;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Deactivate (return) an LCP book: deregisters its licence off the UI thread and shows the new
 * status.
 */
final class DeactivateClickListener implements View.OnClickListener {
    private final BookInfosDetailsView view;
    private final MnoActivity activity;

    DeactivateClickListener(BookInfosDetailsView view, MnoActivity activity) {
        this.view = view;
        this.activity = activity;
    }

    @Override
    public final void onClick(View clicked) {
        // defer delays the deregistration until subscription, so it runs on the io thread chosen
        // by subscribeOn. The lifecycle binding ties the chain to the activity, so it stops once
        // the activity goes away. The cast requires the view's DRM service to be an LcpManager.
        Observable.defer(new LcpDeregisterCallable(view, activity, (LcpManager) view.drmService))
                .compose(RxLifecycleAndroid.bindActivity(activity.lifecycleSubject))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new LcpStatusConsumer(view, activity), new ProgressHideConsumer(view));
    }
}
