/*
 * Runnable that, when run, sends a stored location string to the Readium page view held by the
 * given reader view. It reads that page view when it runs, not when the task is built.
 */
package com.ixrovel.android.reader.views.readium;

public final class GotoLocationTask implements Runnable {
    private final ReadiumReaderView view;
    private final String location;

    @Override
    public final void run() {
        this.view.readiumPageView.gotoLocation(this.location);
    }

    public GotoLocationTask(ReadiumReaderView readiumReaderView, String location) {
        this.view = readiumReaderView;
        this.location = location;
    }
}
