/*
 * Task posted by PageNavigator.onDocumentChanged that tells every document listener the document
 * changed, reading the navigator's listener list at the time it runs.
 */
package com.ixrovel.android.reader.paging;

import com.ixrovel.android.reader.model.DocumentListener;
import com.ixrovel.bookmarks.Bookmark2;

final class NotifyDocumentListenersRunnable implements Runnable {
    private final PageNavigator navigator;
    private final Bookmark2 document;

    @Override
    public final void run() {
        for (DocumentListener listener : this.navigator.documentListeners) {
            listener.onDocumentChanged(this.document);
        }
    }

    NotifyDocumentListenersRunnable(PageNavigator pageNavigator, Bookmark2 currentDocument) {
        this.navigator = pageNavigator;
        this.document = currentDocument;
    }
}
