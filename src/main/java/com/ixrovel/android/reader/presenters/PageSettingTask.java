/*
 * A runnable that hides the highlight panel of the given presenter's reader view each time it
 * runs.
 */
package com.ixrovel.android.reader.presenters;

final class PageSettingTask implements Runnable {

    private final ReaderPresenter presenter;
    private final int delay;

    PageSettingTask(ReaderPresenter presenter, int delay) {
        this.presenter = presenter;
        this.delay = delay;
    }

    @Override
    public void run() {
        presenter.getReaderView().hideHighlightPanel();
    }

}
