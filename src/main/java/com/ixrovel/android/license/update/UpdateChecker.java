/*
 * Asks the licensing server, at most once a day, whether a newer version exists, and offers an
 * update if one does. shouldShow limits how often the check can run. show runs the network request
 * through VersionCheckCallable on an IO thread and hands the answer on the main thread to
 * UpdateResultConsumer, which shows the dialog or tells the callback. The request is bound to the
 * activity's lifecycle.
 */
package com.ixrovel.android.license.update;

import android.support.annotation.NonNull;

import com.ixrovel.android.library.BookariApplication;
import com.ixrovel.android.library.activities.MnoActivity;
import com.ixrovel.android.license.url.LicenseUrlBuilder;
import com.ixrovel.android.popups.PopupDismissedCallback;
import com.ixrovel.android.popups.PopupPresenter;
import com.ixrovel.android.utils.http.HttpUtils;

import io.reactivex.Observable;
import com.trello.rxlifecycle2.android.RxLifecycleAndroid;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public final class UpdateChecker implements PopupPresenter {
    /**
     * Shared by the checkers of every screen (each screen's popups make their own), so that the
     * check holds for the day across screens.
     */
    private static Long lastCheckTime = 0L;
    /**
     * Read by the update dialog listener to open the library page.
     */
    final BookariApplication application;
    /**
     * Hosts the dialog and provides the lifecycle that the request is bound to.
     */
    final MnoActivity activity;

    public UpdateChecker(BookariApplication bookariApplication, MnoActivity mnoActivity) {
        this.application = bookariApplication;
        this.activity = mnoActivity;
    }

    @Override // com.ixrovel.android.popups.PopupPresenter
    public final boolean shouldShow() {
        boolean z = true;
        long currentTimeMillis = System.currentTimeMillis();
        // The lock is on the class because the timestamp is static and shared by every instance.
        synchronized (UpdateChecker.class) {
            if (currentTimeMillis < this.lastCheckTime.longValue()) {
                z = false;
            } else {
                // next check allowed one day later
                this.lastCheckTime = Long.valueOf(currentTimeMillis + 86400000);
            }
        }
        return z;
    }

    @Override // com.ixrovel.android.popups.PopupPresenter
    public final void show(PopupDismissedCallback popupDismissedCallback) {
        // defer delays the blocking HTTP call until subscription. The lifecycle binding ends the
        // stream when the activity is destroyed, so the consumer never touches a dead activity.
        Observable.defer(new VersionCheckCallable(this)).compose(RxLifecycleAndroid.bindActivity(this.activity.lifecycleSubject)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new UpdateResultConsumer(this, popupDismissedCallback));
    }

    @NonNull
    Boolean isNewVersionAvailable() {
        String buildUrl = new LicenseUrlBuilder(this.application).buildUrl(io.mikael.urlbuilder.UrlBuilder.fromString(LicenseUrlBuilder.LICENSING_URL).withPath("/api/latestVersion"));
        new StringBuilder("buildLastestVersionUrl: ").append(buildUrl);
        new StringBuilder("URL : ").append(buildUrl);
        String response = HttpUtils.getString(buildUrl);
        int i = -1;
        try {
            i = Integer.parseInt(response);
        } catch (NumberFormatException e) {
            // a non-numeric answer leaves the version at -1
        }
        new StringBuilder("Latest version : ").append(i);
        return i > 49;
    }
}
