/*
 * Asks the reader view, reached through the holder's presenter, to save its instance state when
 * run.
 */
package com.ixrovel.android.reader.presenters;

final class ViewRefreshTask implements Runnable {

    private final ReaderPresenter.Holder holder;

    ViewRefreshTask(ReaderPresenter.Holder holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        holder.presenter.getReaderView().onSaveInstance();
    }

}
