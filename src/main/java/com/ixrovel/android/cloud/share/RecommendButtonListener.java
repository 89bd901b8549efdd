/*
 * Handles both buttons of RecommendPopup's dialog. The negative button returns to the share dialog
 * when there is one, and otherwise dismisses. The positive button submits the page currently shown
 * in the web view through TextSubmitRunnable. In the share flow, that runnable becomes the
 * onSuccess step of CloudSharePopup.upload, with recommendation set. Otherwise it runs through
 * BackgroundRunnable, with results logged by LoggingConsumer and errors ignored.
 */
package com.ixrovel.android.cloud.share;

import android.content.DialogInterface;

import com.ixrovel.android.utils.DialogUtils;

import io.reactivex.internal.functions.Functions;
import com.trello.rxlifecycle2.android.RxLifecycleAndroid;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

final class RecommendButtonListener implements DialogInterface.OnClickListener {
    private final RecommendPopup recommendPopup;

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        RecommendPopup popup = recommendPopup;
        switch (i) {
            case DialogInterface.BUTTON_NEGATIVE:
                if (popup.sharePopup != null) {
                    CloudSharePopup cloudSharePopup = popup.sharePopup;
                    // Shows the share dialog again, which returns the user to the member list.
                    DialogUtils.show(cloudSharePopup.activity, cloudSharePopup.dialog, false);
                    return;
                }
                DialogUtils.dismiss(popup.activity, dialogInterface);
                return;
            case DialogInterface.BUTTON_POSITIVE:
                String url = popup.webView.getUrl();
                // Nothing happens until the web view has loaded a page. urlInput is set only once
                // show has run.
                if (url != null) {
                    if (popup.urlInput == null) {
                        return;
                    }
                    TextSubmitRunnable textSubmitRunnable = new TextSubmitRunnable(popup, url);
                    if (popup.sharePopup != null && popup.members != null) {
                        // The URL submission runs only if upload finds the book synchronized.
                        popup.sharePopup.upload(popup.members, textSubmitRunnable, true);
                        return;
                    }
                    // defer runs the task at subscription, on the thread handling the click,
                    // because only observeOn is applied. Errors go to the empty consumer and are
                    // dropped.
                    Observable.defer(new BackgroundRunnable(textSubmitRunnable)).compose(RxLifecycleAndroid.bindActivity(popup.activity.lifecycleSubject)).observeOn(Schedulers.io()).subscribe(new LoggingConsumer(popup), Functions.emptyConsumer());
                    return;
                }
                return;
            default:
                return;
        }
    }

    RecommendButtonListener(RecommendPopup recommendPopup) {
        this.recommendPopup = recommendPopup;
    }
}
