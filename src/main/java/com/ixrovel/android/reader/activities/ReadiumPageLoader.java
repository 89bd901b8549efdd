/*
 * Rx consumer that ignores the emitted value and asks its fragment to load the reader page; any
 * exception from that load goes back to the Rx chain.
 */
package com.ixrovel.android.reader.activities;

import io.reactivex.functions.Consumer;

final class ReadiumPageLoader implements Consumer {
    private final ReadiumWebViewFragment fragment;

    @Override
    public final void accept(Object it) throws Exception {
        this.fragment.loadReaderPage();
    }

    ReadiumPageLoader(ReadiumWebViewFragment fragment) {
        this.fragment = fragment;
    }
}
