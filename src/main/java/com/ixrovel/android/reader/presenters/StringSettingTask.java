package com.ixrovel.android.reader.presenters;

/**
 * Sets the reader view's secondary title to the stored text when run.
 */
final class StringSettingTask implements Runnable {

    private final ReaderPresenter presenter;
    private final String text;

    StringSettingTask(ReaderPresenter presenter, String text) {
        this.presenter = presenter;
        this.text = text;
    }

    @Override
    public void run() {
        presenter.getReaderView().setTitle2(text);
    }

}
