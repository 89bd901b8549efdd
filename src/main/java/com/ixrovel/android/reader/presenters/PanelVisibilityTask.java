/*
 * Runnable that shows or hides the reader view's panel according to the flag fixed at
 * construction.
 */
package com.ixrovel.android.reader.presenters;

final class PanelVisibilityTask implements Runnable {

    private final ReaderPresenter presenter;
    private final boolean enabled;

    PanelVisibilityTask(ReaderPresenter presenter, boolean enabled) {
        this.presenter = presenter;
        this.enabled = enabled;
    }

    @Override
    public void run() {
        // The view is fetched from the presenter when the task runs, not when it is built.
        presenter.getReaderView().setPanelVisible(enabled);
    }
}
