/*
 * Task that tells each of the navigator's document listeners the document was reset;
 * PostLoadRunnable posts it after loadPages clears the page model.
 */
package com.ixrovel.android.reader.paging;

import com.ixrovel.android.reader.model.DocumentListener;

final class NotifyListenersResetRunnable implements Runnable {
    private final PageNavigator navigator;

    @Override
    public final void run() {
        for (DocumentListener listener : this.navigator.documentListeners) {
            listener.onDocumentReset();
        }
    }

    NotifyListenersResetRunnable(PageNavigator pageNavigator) {
        this.navigator = pageNavigator;
    }
}
