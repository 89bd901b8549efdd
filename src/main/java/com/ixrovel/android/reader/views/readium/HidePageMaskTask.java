/*
 * End action for the page mask fade on platform version 16 and later. It marks the reader view's
 * page mask as gone once the fade finishes.
 */
package com.ixrovel.android.reader.views.readium;

import com.ixrovel.android.utils.ViewUtils;

final class HidePageMaskTask implements Runnable {
    private final ReadiumReaderView readerView;

    @Override
    public final void run() {
        ViewUtils.setGone(this.readerView.pageMask);
    }

    HidePageMaskTask(ReadiumReaderView readiumReaderView) {
        this.readerView = readiumReaderView;
    }
}
