/*
 * Handles the book-load result on the main thread. True displays the page through the presenter
 * and refreshes the title now that the book is known; false finishes the activity.
 */
package com.ixrovel.android.reader.activities;

import io.reactivex.functions.Consumer;

final class WebPageResultHandler implements Consumer {
    private final WebPageActivity activity;

    @Override
    public final void accept(Object result) {
        WebPageActivity currentActivity = this.activity;
        if (((Boolean) result).booleanValue()) {
            currentActivity.presenter.display();
            currentActivity.updateTitle();
            return;
        }
        currentActivity.finish();
    }

    WebPageResultHandler(WebPageActivity activity) {
        this.activity = activity;
    }
}
